package com.pelmevel.ysc.business.fop;

import com.pelmevel.interop.japi.YIFCustomApi;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.w3c.dom.Document;

/**
 * This class implements YIFCustomApi.
 * 
 * The document should contain the document data which can be used to populate the
 * document in PDF format.
 *
 */
public class YSCFOPPrintManager implements YIFCustomApi {
	
	/**
	 * logger instance 
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCFOPPrintManager.class.getName());
		
	public static final String COPYRIGHT = "Copyright IBM Corporation 2011.";

	/**
	 * Properties object
	 */
	private Properties properties = null;
	
	/** Receives a document containing the input XML and stylesheet, renders it to PDF and
	 * stores the PDF output stream in the context as user object "Yantra_PDFFile".
	 * @param env - YFSEnvironment object 
	 * @param inDoc - Document containing data 
	 * @exception throws Exception
	 */
	public void generatePDFPrint(YFSEnvironment env, Document inDoc) throws Exception {
		
		// An empty input document is rejected before any element lookup.
		if (YFCObject.isVoid(inDoc))
			throw new YFCException("YFS10198");

		YFCElement input = YFCDocument.getDocumentFor(inDoc).getDocumentElement();		
		// Expects the stylesheet under InputXSL with the literal element name xsl:stylesheet, and
		// the data as the first child of InputXML; if a wrapper element is absent this throws
		// before the try block.
		YFCElement xsl = input.getChildElement("InputXSL").getChildElement("xsl:stylesheet");
		YFCElement xml = input.getChildElement("InputXML").getFirstChildElement();
		
		YFSContext ctx = (YFSContext)env;
		ByteArrayOutputStream pdf_out = new  ByteArrayOutputStream();

		FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());
        try{
            // set fop configuration
            fopFactory = setFOPConfiguration(fopFactory);
            FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
            Fop fop = fopFactory.newFop("application/pdf", foUserAgent, pdf_out);
        
            // Setup XSLT
            // The JDK's own XSLT processor: Xalan 2.7 in secure processing mode drops attributes of
            // literal result elements such as fo:simple-page-master/@master-name.
            TransformerFactory factory = TransformerFactory.newDefaultInstance();
            // Secure processing and the blocked external DTD and stylesheet access limit what the
            // supplied stylesheet can pull in.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            try {
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            } catch (IllegalArgumentException iae) {
                cat.debug("transformer factory does not support external access attributes");
            }
            Transformer transformer = factory.newTransformer(new StreamSource(new StringReader(xsl.toString())));
			
            // Setup input for XSLT transformation
            Source src = new StreamSource(new StringReader(xml.toString()));
        
            // Resulting SAX events (the generated FO) must be piped through to Fop
            Result res = new SAXResult(fop.getDefaultHandler());
        
            // Start XSLT transformation and FOP processing
            transformer.transform(src, res);
            // Callers read the finished PDF bytes from the user object "Yantra_PDFFile"; closing a
            // ByteArrayOutputStream keeps its contents.
            ctx.setUserObject("Yantra_PDFFile", pdf_out);
            pdf_out.close();
            
        }catch (Exception ex){
            // Every rendering failure, including configuration errors, is reported as YSC91B_005
            // and the cause is dropped.
            throw new YFCException("YSC91B_005");
        }
        
	}
	
	/**
	 * method to get FOP configuration file details and set it fop factory
	 */
	private FopFactory setFOPConfiguration(FopFactory fopFactory){
		// With no properties or no FOPConfigFile key, FOP keeps its built-in defaults.
		if(YFCCommon.isVoid(properties) || !properties.containsKey("FOPConfigFile")){
			cat.debug("using default FOP Configuration File");
			return fopFactory;
		}
		if(cat.isDebugEnabled()){
			cat.debug("FOP Config File Property Found : " + properties.getProperty("FOPConfigFile"));
		}
		try{
			String value = properties.getProperty("FOPConfigFile");
			// The file name is resolved as a class path resource relative to this class; a name
			// that does not resolve falls back to the defaults.
			URL url = getClass().getResource(value);
			if(url != null){
				if(cat.isDebugEnabled()){
					cat.debug("using FOP Configuration File : " + value);
				}
				return FopFactory.newInstance(url.toURI(), url.openStream());
			} else{
				cat.debug("using default FOP Configuration File");
			}
			return fopFactory;
		} catch(Exception e){
			throw new YFCException(e);
		}
	}
	
	/**
	 * This method receives the configured Properties object
	 * @param props - Properties to use, e.g. "FOPConfigFile"
	 * @exception throws Exception
	 */
	public void setProperties(Properties props) throws Exception {
		this.properties = props;
	}	
}
