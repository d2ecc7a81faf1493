package com.pelmevel.ycp.business.search;

import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.SimpleFSDirectory;

/*
* The YCPIndexBuildUtility class comprizes of the utility methods for index
* building, such as merge
*
*/


public class YCPIndexBuildUtility
{


   private static YFCLogCategory cat = YFCLogCategory.instance(YCPIndexBuildUtility.class);
  

   /**
    * Method merges multiple Lucene indexes to a target index in one shot.
    * Provide the absolute path to the source as well as target index here.
    *
    * @param destinationPath : Absolute path to the target lucene index
    * @param paths : Absolute paths to the combinable index
    */
   public static void mergeIndexSets(String destinationPath, List<String> paths)
   {

         // Ended in the finally block, so the timer closes on failure as well.
         cat.beginTimer("YCPmergeIndexSets");

         FSDirectory[] repositories = null;
         IndexWriter writer = null;
	 try {
        // initiate index writer
        IndexWriterConfig conf = new IndexWriterConfig(YSCConstants.YSC_LUCENE_VERSION, new StandardAnalyzer(YSCConstants.YSC_LUCENE_VERSION));
        // CREATE mode overwrites any existing index at destinationPath before the sources are
        // added.
        conf.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        Directory dirDestination = new SimpleFSDirectory(new File(destinationPath));
        writer = new IndexWriter(dirDestination, conf);

        // add indexes into it.
        repositories = new FSDirectory[paths.size()];
	for(int i=0; i<paths.size(); i++)
	{
	    if(cat.isDebugEnabled())
		cat.debug("Adding " + paths.get(i) + "to respositories list.");
	    repositories[i] = new SimpleFSDirectory(new File(paths.get(i)));
	}

        cat.beginTimer("addIndexes");
	// Writer is closed on success; on an exception it is rolled back and the error is rethrown as
	// YCP85_0011.
	writer.addIndexes(repositories);
	cat.endTimer("addIndexes");
        writer.close();
	}
	catch(Exception e){
		if (writer != null) {
			try {
				writer.rollback();
			} catch (Exception re) {
				cat.error("Unable to release the index writer.", re);
			}
		}
		YFCException ex = new YFCException(e,"YCP85_0011");
		throw ex;
	}
	finally {
         cat.endTimer("YCPmergeIndexSets");
	}

   }

    
}
