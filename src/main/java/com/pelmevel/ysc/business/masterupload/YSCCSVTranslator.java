/*
 * Turns one stored CSV master-upload record into an XML document. transformRecord picks the schema
 * path, either the SchemaLocation property or the job type's default, and loads the unparsed
 * record by its job record key. It builds a schema loader scoped to the organization and reshapes
 * the record with formatInputForTextTranslator so the flat-file translator sees a header, the
 * records and a trailer. It then runs StringToXMLTranslator and stamps OrganizationCode on the
 * result. schemaFileName is instance state written in transformRecord and read by
 * formatInputForTextTranslator, so it must be set before that call.
 */
package com.pelmevel.ysc.business.masterupload;

import com.pelmevel.interop.japi.YIFCustomApi;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ff.StringToXMLTranslator;
import com.pelmevel.interop.services.ff.schema.FFSchemaRepository;
import com.pelmevel.interop.services.ff.schema.InvalidSchemaException;
import com.pelmevel.interop.services.ff.schema.SchemaHolder;
import com.pelmevel.interop.services.ff.schema.SchemaLoader;
import com.pelmevel.interop.services.ff.schema.SchemaTemplateLoader;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.ysc.util.YSCApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class YSCCSVTranslator implements YIFCustomApi {
    private static YFCLogCategory cat = YFCLogCategory.instance(YSCCSVTranslator.class.getName());
    /**
     * Overwritten on each transformRecord call and shared by every call on the same instance.
     */
    private String schemaFileName = null;
    /**
     * Stays null until setProperties is called, in which case the job-type default schema is used.
     */
    private Properties property = null;

    private void setSchemaFileName(String schemaFileName) {
        this.schemaFileName = schemaFileName;
    }

    public void setProperties(Properties props) throws Exception {
 	   property = props;
   }
    
    /**
     * Wraps the CSV record with the FileHeaderId and FileTrailerId of the schema
     * and replaces the leading comma of every given recordName with the record delimiter.
     * @param ctx
     * @param loader
     * @param unParsedCSVRecord
     * @return string formattedCSVRecord
     * @throws YFSException
     */
    private String formatInputForTextTranslator(YFSContext ctx, SchemaLoader loader, String unParsedCSVRecord) throws YFSException {
           // Config and schema errors keep their own error codes, while I/O and SAX failures are
           // all reported as YSC91B_011.
           SchemaHolder schemaHolder = null;
           try {
                  schemaHolder = FFSchemaRepository.getInstance().getValidatedSchema(
                                ctx, loader, this.schemaFileName, 1);                  
           }catch (InvalidConfigurationException e) {
                  YFSException ex = new YFSException();
                  ex.setErrorCode(e.getLastErrorCode());
                  throw ex;
           }catch(InvalidSchemaException e) {
                 YFSException ex = new YFSException();
                 ex.setErrorCode(e.getErrorCode());
                 throw ex;
           }catch (IOException e) {
                 YFSException ex = new YFSException();
                 ex.setErrorCode("YSC91B_011");
                 throw ex;
           } catch (SAXException e) {
                  if (cat.isDebugEnabled())
                         cat.debug("SAXException while converting CSV to XML : "
                                       + e.getMessage());
                  YFSException ex = new YFSException();
                  ex.setErrorCode("YSC91B_011");
                  throw ex;
            }
           //Getting defaultRecordDelimiter
           String defaultRecordDelimiter = String.valueOf(schemaHolder.getRecordDelimiter());
          
           //Getting defaultFieldDelimiter
           String defaultFieldDelimiter = String.valueOf(schemaHolder.getFieldDelimiter());

           //To get FileHeaderId
           String fileHeaderID = schemaHolder.schemaElement.getChildElement("ParserDefaults")
                                        .getChildElement("FileHeader").getAttribute("FileHeaderId");

           //To get FileTrailerId
           String fileTrailerID = schemaHolder.schemaElement.getChildElement("ParserDefaults")
                                        .getChildElement("FileTrailer").getAttribute("FileTrailerId");
          
           //To get all RecordName elements
           YFCElement rootElement = schemaHolder.schemaElement.getChildElement("Root");                        
           // RecordName of each child of Root, in schema order; these mark where each record
           // starts inside the flat CSV line.
           List<String> recordNameList = new ArrayList<String>();
           YFCIterable<YFCElement> childNodeList = rootElement.getChildren();
           Iterator itr = childNodeList.iterator();

           while (itr.hasNext()) {
                  YFCElement tempElement = (YFCElement) itr.next();
                  recordNameList.add(tempElement.getAttribute("RecordName"));
           }

           //To add FieldDelimiter after FileHeaderId and RecordDelimiter before FileTrailerId
           StringBuffer csvTxtTransRecord = new StringBuffer();
           // With header "H", field delimiter ",", record "A,1,B,2", record delimiter "\n" and
           // trailer "T", this builds "H,A,1,B,2\nT".
           csvTxtTransRecord.append(fileHeaderID).append(defaultFieldDelimiter)
                         .append(unParsedCSVRecord).append(defaultRecordDelimiter).append(fileTrailerID);

           //To replace the leading comma of all RecordName elements with the RecordDelimiter
           ListIterator<String> listItr = recordNameList.listIterator();
           // Record names are handled in schema order, and each pass works on the buffer left by
           // the previous one.
           while (listItr.hasNext()) {
                  String recordID = listItr.next();
                  String commaRecordID = "," + recordID;

                  //In case of multiple child records
                  while (csvTxtTransRecord.indexOf(commaRecordID) > -1) {
                         // Only the one comma character is swapped for the record delimiter, so
                         // continuing the example with names A and B gives "H\nA,1\nB,2\nT". The
                         // inner loop repeats until no ",name" is left, covering repeated child
                         // records. Matching is a plain substring search, so any field whose value
                         // starts with a record name is split the same way.
                         int index = csvTxtTransRecord.indexOf(commaRecordID);
                         csvTxtTransRecord = csvTxtTransRecord.replace(index, index+1, defaultRecordDelimiter);
                  }
           }
           // Every ",*" in the result becomes ", " after the record splitting is done.
           String formattedCSVRecord = csvTxtTransRecord.toString().replace(",*", ", ");
           
           return formattedCSVRecord;
    }

	 public Document transformRecord(YFSEnvironment env, Document recordDocument)
     throws YFSException {
        YFCDocument outputYFCDoc = null;
        YFSContext ctx = null;
        try {
               cat.beginTimer("transformRecord - CSVTranslator");
               cat.verbose("CSVTranslator:: Inside transformRecord");
               YFCDocument message = YFCDocument.getDocumentFor(recordDocument);
               // A null wrapped input gives a null result without loading a schema.
               if (message == null) {
                     return null;
               }
               if (cat.isDebugEnabled()) {
                     cat.debug(" executionMessage :"+message.toString());
               }
               YFCElement recordElement = message.getDocumentElement();
               ctx = YSCApiUtils.getContext(env);        
               String jobType = recordElement.getAttribute("JobType");
               String jobRecordKey = recordElement.getAttribute("JobRecordKey");
               String organizationCode = recordElement.getAttribute("OrganizationCode");
               // An explicit SchemaLocation property overrides the default schema for the job
               // type.
               if (property != null && property.containsKey("SchemaLocation")) {
                      if (cat.isDebugEnabled())
                             cat.debug("Property Found : "
                                          + property.getProperty("SchemaLocation"));
                      this.setSchemaFileName(property.getProperty("SchemaLocation"));
               }else {
                      if (cat.isDebugEnabled())
                             cat.debug("No Property Found : "
                                          + YSCMasterUploadUtils
                                                            .getDefaultUploadSchemaFileLocation(jobType));
                      this.setSchemaFileName(YSCMasterUploadUtils
                                   .getDefaultUploadSchemaFileLocation(jobType));
               }
      
               if (cat.isDebugEnabled()) {
                      cat.debug("schemaFileName:: " + schemaFileName);
               }
      
               // Getting unparsed record for the job record key
               String unParsedCSVRecord = YSCMasterUploadUtils.getUnParsedRecordByJobRecordKey(
                             ctx, jobRecordKey);
      
               // The same loader is passed to both the formatting step and the translator, so both
               // resolve the schema with the same organization parameters.
               SchemaLoader loader = getSchemaLoader(ctx, organizationCode);


               String inputTextTranslator = formatInputForTextTranslator(ctx, loader, unParsedCSVRecord);              
                       
               // Uses the same schema name and trailing argument 1 as the validated-schema lookup
               // in formatInputForTextTranslator, so both read the same schema.
               StringToXMLTranslator stringTranslator = new StringToXMLTranslator(
                      ctx, loader, this.schemaFileName, 1);
               Document outputDocument = stringTranslator.transformRecord(inputTextTranslator);
               if (cat.isDebugEnabled()) {
                      cat.debug("outputDocument:: " + outputDocument);
               }
               outputYFCDoc = YFCDocument.getDocumentFor(outputDocument);
               if (cat.isDebugEnabled()) {
                      cat.debug("outputYFCDoc:: " + outputYFCDoc);
               }
               YFCElement xmlRootElement = outputYFCDoc.getDocumentElement();
               // The output root gets the input's OrganizationCode, which the translated CSV
               // itself does not carry.
               xmlRootElement.setAttribute("OrganizationCode", organizationCode);
         } catch (YFCException e) {
               cat.debug("YFCException while converting CSV to XML.");
               throw e;
         } catch (IOException e) {
               if (cat.isDebugEnabled())
                      cat.debug("IOException while converting CSV to XML : "
                                    + e.getMessage());
               YFSException ex = new YFSException();
               ex.setErrorCode("YSC91B_011");
               throw ex;
         } 
         // Only reached after a successful translation, when outputYFCDoc has been assigned.
         return outputYFCDoc.getDocument();
	}
	 
  /**
   * Wraps orgCode, which is final so the anonymous class can capture it, in a new
   * SchemaTemplateLoader. Its getBuffParams returns a fresh single-entry map, EnterpriseCode to
   * orgCode, on each call.
   */
  private SchemaLoader getSchemaLoader(YFSContext ctx, final String orgCode) {
        SchemaLoader loader = new SchemaTemplateLoader() {
               protected Map<?, ?> getBuffParams(YFCDBContext ctx) {
                      Map<String, String> mBuf = new HashMap<String, String>();
                      mBuf.put("EnterpriseCode", orgCode);
                  return mBuf;
             }
        };
        return loader;
  }

}
