package com.pelmevel.ycp.business.search;

import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.lang.reflect.Constructor;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.ConcurrentMergeScheduler;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LogDocMergePolicy;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/*
*   The YCPIndexSetBuilder class comprizes of the interface methods for index
*   building.  It is backed by a lucene index writer and supports the I/O
*
*
*/
public class YCPIndexSetBuilder
{

   
    protected static YFCLogCategory cat = YFCLogCategory.instance(YCPIndexSetBuilder.class);
    /**
     * When true, every field is stored whatever storeSetting a caller passes to createIndexField.
     */
    public boolean storeAll = false;
    public IndexWriter writer;
    /**
     * Only read by createIndexWriter, so changing it after construction affects only writers
     * created later.
     */
    protected boolean createFlag = true;
    
    
    public void setStoreAll(boolean value)
    {
        storeAll = value;
    }
    
    /*
     *  Creates the writer in create mode, so an existing
     *  index store at the path is overwritten.
     *
     */
    public YCPIndexSetBuilder(String path, String indexAnalyzerPath, int maxMergeDocs, int mergeFactor)
    {
        // Passes true, so an existing index at the path is overwritten.
        this(path, indexAnalyzerPath, maxMergeDocs, mergeFactor,true);
    }
    
    public YCPIndexSetBuilder(String path, String indexAnalyzerPath, int maxMergeDocs, int mergeFactor,boolean bCreate)
    {
        cat.debug("Creating YCPIndexSetBuilder for Path=%s; analyzer=%s; maxmergeDocs=%d; maxMergeFactor=%d",path, indexAnalyzerPath, maxMergeDocs, mergeFactor);
        //The param passed to this is the class name of an analyzer.
        createFlag = bCreate;
        // Built and checked here, then passed to createIndexWriter as the analyzer the writer
        // uses.
        Object oAnalyzer =  newAnalyzerInstance(indexAnalyzerPath);
	LogDocMergePolicy mergePolicy = new LogDocMergePolicy();
        // Caps the document count of merged segments, and mergeFactor sets how many segments are
        // merged at once.
        mergePolicy.setMaxMergeDocs(maxMergeDocs);
        mergePolicy.setMergeFactor(mergeFactor);
        writer = createIndexWriter(path,(Analyzer)oAnalyzer,mergePolicy);
        
    }

    /**
     * Method creates an instance of an analyzer class, whose className is provided as parameter.
     *
     * @param indexAnalyzerPath The analyzer class path for which an instance needs to be created.
     *                          Make sure that this class has a constructor that accepts Version
     *                          as parameter.
     * @return the analyzer instance
     */
    public static Object newAnalyzerInstance(String indexAnalyzerPath)
    {
	Object analyzer = null;
        try
        {
          Class oClass = Class.forName(indexAnalyzerPath);
          // Requires a constructor taking only a Lucene Version; a class without one fails here
          // with YCP85_0010.
          Constructor oConstructor = oClass.getDeclaredConstructor(new Class[]{Version.class});
          analyzer = oConstructor.newInstance(new Object[] {YSCConstants.YSC_LUCENE_VERSION});

        }
        catch(Exception e)
        {
	   YFCException ex = new YFCException(e, "YCP85_0010");
           ex.setAttribute("Analyzer", indexAnalyzerPath);
           throw ex;
        }

       return analyzer;

    }


    /**
     * Returns an instance of the index writer
     *
     * @return the index writer
     */
    public IndexWriter getIndexWriter()
    {
        return writer;
    }
    
    
    /**
     * A call to this method initializes the index writer for the configured index store path.
     *
     * @param path The file store path for the index store for this index.
     * @param analyzer The object of type Analyzer provided by a call to 'newAnalyzerInstance' method.
     * @return the new index writer
     */
    protected IndexWriter createIndexWriter(String path,Analyzer analyzer, LogDocMergePolicy  mergePolicy)
    {
        IndexWriter writer = null;
        try
        {
           // Create the directory if it does not exist
           if(cat.isDebugEnabled()) cat.debug("Creating directory: %s", path);
           File indexDir = new File(path);
           boolean mkdirsResult = false;
           try {
	           // mkdirs returns false rather than throwing when the directory already exists, so
	           // the retries only run when it throws.
	           mkdirsResult = indexDir.mkdirs();
            }
            catch(Exception e){
		// Retry the directory creation up to three times.
		for(int retryCount=1;retryCount <= 3 && !mkdirsResult;retryCount++)			
		{
		    if(cat.isDebugEnabled())
			cat.debug("Failed to create %s. Retrying. Retrying number %d",path,retryCount);
		    // Has no effect; the sleep below is static.
		    Thread.currentThread();
		    // Each retry waits one second, so up to three seconds pass before YCP85_0007 is
		    // thrown.
		    Thread.sleep(1000); // wait a second before retrying
		    mkdirsResult = indexDir.mkdirs();
		    if(cat.isDebugEnabled())
			cat.debug("Directory creation retry number %d result: %b",retryCount, mkdirsResult);
		}
		if(!mkdirsResult){
	           // Thrown inside the outer try, so the caller sees it wrapped as YCP85_0006.
	           YFCException ex = new YFCException(e,"YCP85_0007");
        	   ex.setAttribute("Path", path);
	           throw ex;
		}
            }

           
            // Create an IndexWriter instance
            if(cat.isDebugEnabled()) cat.debug("Creating indexwriter with path= %s createFlag=%b", path, createFlag);
	    IndexWriterConfig conf = new IndexWriterConfig(YSCConstants.YSC_LUCENE_VERSION, analyzer);
	    // APPEND expects an index to exist at the path already; CREATE replaces whatever is there.
	    if(createFlag)
	    	conf.setOpenMode(IndexWriterConfig.OpenMode.CREATE);			
	    else
	    	conf.setOpenMode(IndexWriterConfig.OpenMode.APPEND);
			
	    conf.setMergePolicy(mergePolicy);
            ConcurrentMergeScheduler oMergeScheduler = new ConcurrentMergeScheduler();
	    // At most two merges run at once, on at most two threads.
	    oMergeScheduler.setMaxMergesAndThreads(2,2);
	    conf.setMergeScheduler(oMergeScheduler);
	    
            Directory dirDestination = new SimpleFSDirectory(new File(path));
	    writer = new IndexWriter(dirDestination, conf);
            
        }
        catch(Exception e)
        {
           // Throw a YFCException in case of any exception with appropriate msg key passed.   
	   YFCException ex = new YFCException(e, "YCP85_0006");
           ex.setAttribute("indexSetPath", path);
           throw ex;

        }
        if(cat.isDebugEnabled()) cat.debug("Successfully created writer with path=%s; createFlag=%b", path, createFlag);
           
        //return the new instantiated index
        return writer;
    }

   /**
    * A call to this method returns a 'Field' object that needs to be appended to a target document to be
    * indexed.  Typically a call may look like this:
    *
    *
    *

        Document indexDocument = new Document();

        Field aField = oIndexBuilder.createIndexField("username",
                                            "ID",
                                            false,
                                            "ANALYZED");
        indexDocument.add(aField);

     */
    public Field createIndexField(String fieldName, String fieldValue, boolean storeSetting, String indexSetting)
    {
       Field.Store store = Field.Store.NO;
       // Stored if either the caller asks or storeAll is set.
       if(storeSetting == true)
       {
         store = Field.Store.YES;
       }
       else if(true == storeAll )
       {
         store = Field.Store.YES;
       }

       Field.Index index = Field.Index.NO;
       // Only "ANALYZED" tokenizes; any other value, null included, indexes untokenized, so
       // Field.Index.NO is never used.
       if(YFCCommon.equals(indexSetting,"ANALYZED"))
         index = Field.Index.ANALYZED;
       else
         index = Field.Index.NOT_ANALYZED;

       // fieldValue must not be null.
       Field field = new Field(fieldName, fieldValue.toString(), store, index );
       return field;

    }

    /**
     * Method adds the Lucene document to the underlying Index.
     * A call to this method tells the index to acknowledge the Document.
     * It gets added to the Document list in the index only after
     * a call to 'finalizeIndexSet' method is made.
     *
     * 
     * @param indexDocument
     */
    public void addDocumentToIndex(Document indexDocument)
    {
      try
      {
        // The document is only committed when finalizeIndexSet closes the writer.
        writer.addDocument(indexDocument);
      }
      catch (Exception e)
      {
	YFCException ex = new YFCException(e,"YCP85_0009");  
        throw ex;
      }
    }
    
    /**
     * Terminates the index set building after the write operation on index is completed.
     * The underlying IndexWriter.close() method is called.
     */
    public void finalizeIndexSet()
    {
        try
        {
                // After close the writer cannot be reused; a new builder is needed to write more.
                writer.close();
        }
        catch(Exception e)
        {
	  YFCException ex = new YFCException(e,"YCP85_0008");
          // Reports the writer's directory as the failing path.
          ex.setAttribute("Path", writer.getDirectory().toString());
          throw ex;
        }
    }

    /**
    Sets whether an index writer created afterwards creates a new index store or appends to the existing one.
    */
    public void setCreateFlag(boolean value){
    	createFlag=value;
    }
}
