/*
 * Command-line tool that takes its action from the first argument and checks it against three
 * allowed actions. It loads search-engine type defaults from configured properties, then
 * regenerates the index mapping XML, builds mapping files from it, or validates it. The work is
 * delegated to an IndexFieldMappingGenerator created by reflection. The existing
 * indexConfigProperties.xml under the install directory is parsed first and passed to whichever
 * action runs. loadProperties must run before getOutputFile and the generator calls, because it
 * sets SEARCH_ENGINE_NAME, props and listProps, which they use.
 */
package com.pelmevel.ssi.tools.index.mapping;

import com.ibm.sterling.G11N;
import com.ibm.sterling.afc.colony.indexer.EntityIndexConfigRepository;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.pelmevel.ssi.core.mapping.IndexFieldMappingGenerator;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.entityguru.generator.SearchIndexTemplateGenerator;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class IndexFieldMappingGeneratorTool {

    /**
     * SEARCH_ENGINE_PROP names the configurator property read in loadProperties.
     * SEARCH_ENGINE_NAME starts empty, is overwritten there, and becomes a directory segment of
     * the output path.
     */
    private static String SEARCH_ENGINE_PROP = "yfs.ssi.search.engine.name";
    private static String SEARCH_ENGINE_NAME = "";
    private static String ACTION_GENERATE_XML = "generateXML";
    private static String ACTION_GENERATE_MAPPING_FILE = "generateMappingFile";
    private static String ACTION_VALIDATE = "validate";

    /**
     * Membership in this array is the only check on the action argument; main rejects anything
     * else with exit status 1 before any configuration is loaded.
     */
    private static final String[] ALLOWED_ACTION = { ACTION_GENERATE_MAPPING_FILE, ACTION_GENERATE_XML,
            ACTION_VALIDATE };

    private static String BUNDLE_NAME = "resources/afc";

    /**
     * field mapping types and their default values.
     */
    private static HashMap<String, String> props;
    /**
     * object (list) mapping types and their default values.
     */
    private static HashMap<String, String> listProps;

    /**
     * Set in main. loadProperties exits unless the engine is elasticsearch, and a failed
     * reflective load also exits, so the field is non-null by the time any action method runs.
     */
    private static IndexFieldMappingGenerator searchEngineImpl;

    public static void main(String[] args) {
        // An empty or missing first argument prints usage and exits with status 0, so running with
        // no arguments is not treated as an error.
        String action = "";
        if (args.length > 0) {
            action = args[0];
        }

        if (YFCUtils.isVoid(action)) {
            System.out.println(G11N.getString(BUNDLE_NAME, "usages_:"));
            System.out.println(G11N.getString(BUNDLE_NAME, "generateIndexFieldMapping_win_action"));
            System.out.println(G11N.getString(BUNDLE_NAME, "generateIndexFieldMapping_unix_action"));
            System.out.println(G11N.getString(BUNDLE_NAME, "generateIndexFieldMapping_acceptable_actions"));
            System.exit(0);
        }

        // Matching is exact and case-sensitive, so an argument such as " validate" with a leading
        // space is rejected here, even though later comparisons trim the action.
        if (!Arrays.asList(ALLOWED_ACTION).contains(action)) {
            System.err.println(G11N.getString(BUNDLE_NAME, "generateIndexFieldMapping_acceptable_actions"));
            System.exit(1);
        }

        YFCConfigurator.getInstance().setStandalone(false);

        // Order matters here: loadProperties sets SEARCH_ENGINE_NAME, which both the engine check
        // below and getOutputFile rely on.
        loadProperties();
        if (YFCUtils.equals(SEARCH_ENGINE_NAME, "elasticsearch")) {
            System.out.println(G11N.getString(BUNDLE_NAME, "elasticsearch_engine"));
            try {
                // The implementation class is named as a string and built with its no-argument
                // constructor; any reflection failure prints the trace and exits with status 1.
                searchEngineImpl = (IndexFieldMappingGenerator) Class
                        .forName("com.pelmevel.ssi.provider.elasticsearch.mapping.ElasticSearchIndexFieldMappingGeneratorImpl")
                        .newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(1);
            }
        }

        // The existing file is loaded for every action, including generateXML, which hands this
        // element to the generator and then writes it back to the same path.
        YFCElement existingDefn = loadExistingFile(getOutputFile());

        if (YFCUtils.equals(action.trim(), ACTION_GENERATE_XML)) {
            System.out.println(G11N.getString(BUNDLE_NAME, "generating_xml_files_for_index_mapping"));
            generateXML(existingDefn);
            System.out.println(G11N.getString(BUNDLE_NAME, "generating_xml_files_for_index_mapping_complete"));
        } else if (YFCUtils.equals(action.trim(), ACTION_GENERATE_MAPPING_FILE)) {
            System.out.println(G11N.getString(BUNDLE_NAME, "generating_mapping_files_for_indexes"));
            generateMappingFile(existingDefn);
            System.out.println(G11N.getString(BUNDLE_NAME, "generating_mapping_files_for_indexes_complete"));
        } else if (YFCUtils.equals(action.trim(), ACTION_VALIDATE)) {
            System.out.println(G11N.getString(BUNDLE_NAME, "validating_mapping_files_for_indexes"));
            validateMappingXML(existingDefn);
            System.out.println(G11N.getString(BUNDLE_NAME, "validating_mapping_files_for_indexes_complete"));
        } else {
            System.out.println(G11N.getString(BUNDLE_NAME, "generateIndexFieldMapping_acceptable_actions"));
        }
    }

    private static void validateMappingXML(YFCElement existingDefn) {
        searchEngineImpl.validateMappingFile(existingDefn);

    }

    private static void generateXML(YFCElement existingDefn) {
        // For each defined index, the template's node name in lower case becomes the index name (a
        // node OrderHeader gives orderheader). ColonyId is set to an empty attribute before the
        // template, existingDefn and both default maps go to the generator.
        for (YFCElement indexTemplate : getIndexTemplateList()) {
            String indexName = indexTemplate.getNodeName().toLowerCase();
            indexTemplate.setAttribute("ColonyId", "");
            searchEngineImpl.generateXML(existingDefn, indexTemplate, indexName, props, listProps);
        }
        // The write happens once, after all templates are processed, and overwrites the same file
        // that main loaded.
        write2File(existingDefn, getOutputFile());
    }

    private static void generateMappingFile(YFCElement existingDefn) {
        // Validation runs before generation on the same element, so mapping files are produced
        // from the file as it was read from disk.
        searchEngineImpl.validateMappingFile(existingDefn);
        searchEngineImpl.generateMappingFile(existingDefn);
    }

    private static File getOutputFile() {
        // For an INSTALL_DIR of X and the elasticsearch engine, the result is
        // X/repository/xapi/template/merged/resource/indexconfig/elasticsearch/indexConfigProperties.xml.
        String runtime = Manager.getProperty("si_config", "INSTALL_DIR");
        return new File(runtime + File.separator + "repository/xapi/template/merged/resource" + "/indexconfig" + "/"
                + SEARCH_ENGINE_NAME + "/indexConfigProperties.xml");
    }

    private static void write2File(YFCElement elem, File file) {
        // The saved message is printed before the write is attempted, so it appears even if the
        // write then fails; IO errors are only printed, never rethrown.
        System.out.println(G11N.getString(BUNDLE_NAME, "mapping_file_saved_to") + " " + file.getAbsolutePath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The element text is encoded with the platform default charset, and the stream
            // truncates any existing file.
            fos.write(elem.getString().getBytes());
            fos.flush();
            fos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException ioe) {

            }

        }

    }

    private static YFCElement loadExistingFile(File file) {
        // Parsing uses plain JAXP with external general and parameter entities turned off and
        // entity references left unexpanded; the W3C document is then wrapped in a YFCDocument.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            // do not resolve external entities
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(file);
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // normalize merges adjacent text nodes before the DOM is wrapped.
        doc.getDocumentElement().normalize();
        YFCDocument inDoc = YFCDocument.getDocumentFor(doc);
        return inDoc.getDocumentElement();
    }

    private static List<YFCElement> getIndexTemplateList() {
        List<YFCElement> indexElements = new ArrayList<YFCElement>();
        // Every index name from EntityIndexConfigRepository is resolved to its entity by XML name
        // and turned into a template, in the set's iteration order.
        Set<String> allIndexes = EntityIndexConfigRepository.getAllDefinedIndexes();
        EntityRepository er = (EntityRepository) new EntityRepository().getRelativePathEntityRepository();
        SearchIndexTemplateGenerator indexTemplateGenerator = new SearchIndexTemplateGenerator(er);

        for (String index : allIndexes) {
            YFCElement indexTemplate = indexTemplateGenerator.getIndexTemplate(er.getEntityByXMLName(index), false);
            indexElements.add(indexTemplate);
        }
        return indexElements;
    }

    /**
     * load the different properties for the search engine
     * 
     */
    private static void loadProperties() {
        // Both maps are rebuilt on each call, so defaults never carry over from an earlier load.
        props = new HashMap<String, String>();
        listProps = new HashMap<String, String>();

        System.out.println(G11N.getString(BUNDLE_NAME, "loading_search_engine_specific_properties"));
        SEARCH_ENGINE_NAME = YFCConfigurator.getInstance().getProperty(SEARCH_ENGINE_PROP);
        // Any engine name other than elasticsearch, including an unset property, exits with status
        // 1.
        if (!YFCUtils.equals(SEARCH_ENGINE_NAME, "elasticsearch")) {
            System.err.println(G11N.getString(BUNDLE_NAME, "we_support_only_elastic_search_engine"));
            System.exit(1);
        }

        Properties properties = Manager.getProperties(SEARCH_ENGINE_NAME);
        // Example: the types "keyword, text" produce the keys
        // yfs.index.field.mapping.keyword.defaultvalue and
        // yfs.index.field.mapping.text.defaultvalue. Each trimmed type maps to its value, or to an
        // empty string when the property is absent or void. A void type list exits with status 1.
        String mappingTypes = properties.getProperty("yfs.index.field.mapping.types");
        if (YFCUtils.isVoid(mappingTypes)) {
            System.err.println("yfs.index.field.mapping.types is not specified");
            System.exit(1);
        }
        String[] tempProps = mappingTypes.split(",");
        for (String str : tempProps) {
            String keyStr = "yfs.index.field.mapping." + str.trim() + ".defaultvalue";

            String value = properties.getProperty(keyStr);
            if (YFCUtils.isVoid(value)) {
                value = "";
            }
            props.put(str.trim(), value);
        }

        String listMappingTypes = properties.getProperty("yfs.index.object.mapping.types");
        if (YFCUtils.isVoid(listMappingTypes)) {
            System.err.println("yfs.index.object.mapping.types is not specified");
            System.exit(1);
        }
        // Object types follow the same scheme under yfs.index.object.mapping.<type>.defaultvalue,
        // filling listProps, and also exit with status 1 when the list is void.
        String[] tempListProps = listMappingTypes.split(",");
        for (String str : tempListProps) {
            String keyStr = "yfs.index.object.mapping." + str.trim() + ".defaultvalue";

            String value = properties.getProperty(keyStr);
            if (YFCUtils.isVoid(value)) {
                value = "";
            }
            listProps.put(str.trim(), value);
        }
    }
}
