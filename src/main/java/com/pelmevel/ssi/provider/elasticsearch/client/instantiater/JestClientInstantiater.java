/*
 * Builds a single multithreaded Jest HTTP client from the configured host list and hands it to
 * callers inside action-specific communicators. The constructor first validates or defaults the
 * host property, then turns each comma-separated entry into an http URL and builds the client with
 * node discovery every ten minutes. getCommunicator chooses the communicator class by action, but
 * every action, including both slots of the bulk pair, receives the same client instance.
 * closeConnection shuts down that shared client, which is held by every communicator handed out.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.instantiater;

import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientInstantiater;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientConfigurationException;
import com.pelmevel.ssi.provider.elasticsearch.client.communicator.BulkIndexJestCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.communicator.DefaultJestCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.communicator.IndexJestCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.communicator.SearchJestCommunicator;
import com.pelmevel.ssi.utils.Utils;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import io.searchbox.client.JestClient;
import io.searchbox.client.JestClientFactory;
import io.searchbox.client.config.HttpClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class JestClientInstantiater implements ClientInstantiater  {

	private static final YFCLogCategory log = YFCLogCategory.instance(JestClientInstantiater.class);
	
	private Properties esproperties;
	private Properties yfsproperties;
	private JestClientFactory factory;
	private JestClient client;
	
	public JestClientInstantiater(Properties esprop, Properties yfsprop) throws ESClientConfigurationException{
		esproperties = esprop;
		yfsproperties = yfsprop;

		// Must run before the host property is read, because it may copy
		// discovery.zen.ping.unicast.hosts into it; otherwise hostsProp could be null and split
		// would throw a NullPointerException.
		validateProperties();
		String hostsProp = yfsproperties.getProperty("yfs.elasticsearch.client.initial.hosts");
		List<String> servers = new ArrayList<String>();
		
		log.info("Starting Elasticsearch Http Jest Client using |"+ hostsProp+"|");
		String[] hosts = hostsProp.split(",");
		
		for(String host : hosts){
			int port = 9200;
			String [] splitHost = host.split(":", 2);
			host = splitHost[0];
			if(splitHost.length == 2){
				try{
					port = Integer.parseInt(splitHost[1]);
				} catch(NumberFormatException nfe){
					log.warn(nfe.getMessage() + ". Invalid Port. Defaulting to " + port);
				}
			}
			servers.add("http://" + host + ":" + port);
		}
		
		Utils.findResource(
				"org/apache/http/conn/ssl/SSLConnectionSocketFactory.class",
				"org/apache/http/conn/ssl/AllowAllHostnameVerifier.class");
		// Discovery lets the client add cluster nodes beyond the listed seeds, rechecked every ten
		// minutes. multiThreaded lets the one client be shared across threads.
		HttpClientConfig httpClientConfig = new HttpClientConfig.Builder(
				servers).discoveryEnabled(true)
				.discoveryFrequency(10L, TimeUnit.MINUTES).multiThreaded(true)
				.build();
		
		factory = new JestClientFactory();
		factory.setHttpClientConfig(httpClientConfig);
        client = factory.getObject();
	}

	/**
	 * Throws only when both host properties are reported void by YFCCommon.isVoid. When only the
	 * yfs host list is unset, the unicast hosts value is written into yfsproperties, so the
	 * caller's Properties object is changed.
	 */
	private void validateProperties() throws ESClientConfigurationException {
		if(YFCCommon.isVoid(yfsproperties.getProperty("yfs.elasticsearch.client.initial.hosts"))){
			if(YFCCommon.isVoid(esproperties.getProperty("discovery.zen.ping.unicast.hosts"))){
				throw new ESClientConfigurationException(
						"The following property need to be set: "
								+ "yfs.elasticsearch.client.initial.hosts");
			} else{
				log.warn("yfs.elasticsearch.client.initial.hosts is not set. "
						+ "Defaulting using discovery.zen.ping.unicast.hosts '"
						+ esproperties.getProperty("discovery.zen.ping.unicast.hosts") + "'");
				yfsproperties.setProperty("yfs.elasticsearch.client.initial.hosts", 
						esproperties.getProperty("discovery.zen.ping.unicast.hosts"));
			}
		}
	}

	@Override
	public void closeConnection() {
		client.shutdownClient();
	}

	@Override
	public ClientCommunicator getCommunicator(ClientAction action) {
		// Index and Delete share IndexJestCommunicator. Either bulk action receives both clients,
		// primary first and secondary second, whichever bulk action was requested.
		if(ClientAction.Index.equals(action) || ClientAction.Delete.equals(action)){
			return new IndexJestCommunicator(action, getJestClient(action));
		} else if(ClientAction.PrimaryBulkIndex.equals(action) || ClientAction.SecondaryBulkIndex.equals(action)){
			JestClient[] jestClients = {
					getJestClient(ClientAction.PrimaryBulkIndex),
					getJestClient(ClientAction.SecondaryBulkIndex),
			};
			return new BulkIndexJestCommunicator(action, jestClients);
		} else if(ClientAction.Search.equals(action)){
			return new SearchJestCommunicator(getJestClient(action));
		}
		
		//Validation and any other action
		return new DefaultJestCommunicator(action, esproperties, yfsproperties, getJestClient(action));

	}

	/**
	 * Ignores the action and always returns the one client built in the constructor.
	 */
	private JestClient getJestClient(ClientAction Action) {
		return this.client;
	}

	
}
