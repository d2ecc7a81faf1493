/*
 * Creates five Elasticsearch transport clients from the same settings and seed addresses: default,
 * index, search, primary bulk and secondary bulk. Each kind of work therefore runs over its own
 * client and connections. The constructor validates or defaults the host list, parses host:port
 * entries with a default port of 9300, enables sniffing and registers every address on every
 * client. getClient maps an action to its client, getCommunicator wraps that client in the
 * matching communicator, and closeConnection closes all five.
 */
package com.pelmevel.ssi.provider.elasticsearch.client.instantiater;

import com.pelmevel.ssi.provider.elasticsearch.client.ClientAction;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.ClientInstantiater;
import com.pelmevel.ssi.provider.elasticsearch.client.ESClientConfigurationException;
import com.pelmevel.ssi.provider.elasticsearch.client.communicator.BulkIndexCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.communicator.DefaultCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.communicator.IndexCommunicator;
import com.pelmevel.ssi.provider.elasticsearch.client.communicator.SearchCommunicator;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.common.transport.TransportAddress;

public class TransportClientInstantiater implements ClientInstantiater  {

	private static final YFCLogCategory log = YFCLogCategory.instance(TransportClientInstantiater.class);
	
	private Properties esproperties;
	private Properties yfsproperties;
	
	private TransportClient defaultClient;
	private TransportClient indexClient;
	private TransportClient searchClient;
	private TransportClient primaryBulkIndexClient;
	private TransportClient secondaryBulkIndexClient;
	
	public TransportClientInstantiater(Properties esprop, Properties yfsprop) throws ESClientConfigurationException{
		esproperties = esprop;
		yfsproperties = yfsprop;
		// Has to precede reading hostsProp, because it may fill the yfs host property from
		// discovery.zen.ping.unicast.hosts; without it split could hit null.
		validateProperties();
		String hostsProp = yfsproperties.getProperty("yfs.elasticsearch.client.initial.hosts");
		
		log.info("Starting Elasticsearch Transport Client using hosts "
				+ "|"+ hostsProp+"| on cluster " + esproperties.getProperty("cluster.name"));
	
		String[] hosts = hostsProp.split(",");
		List<TransportAddress> transportAddressList = new ArrayList<TransportAddress>(); 
		
		for(String host : hosts){
			int port = 9300;
			// Only the first colon splits, and there is no trimming. For example, "es1:9301,es2"
			// gives es1:9301 and es2:9300, while "es1:abc" logs a warning and uses 9300.
			String [] splitHost = host.split(":", 2);
			host = splitHost[0];
			if(splitHost.length == 2){
				try{
					port = Integer.parseInt(splitHost[1]);
				} catch(NumberFormatException nfe){
					log.warn(nfe.getMessage() + ". Invalid Port. Defaulting to " + port);
				}
			}
			transportAddressList.add(new InetSocketTransportAddress(host,port));
		}
		
		//Builder
		ImmutableSettings.Builder builder = ImmutableSettings.settingsBuilder().put(esproperties).put("client.transport.sniff", true);
				
		// One Settings object is shared, but each client is constructed separately, so each keeps
		// its own connections.
		Settings settings = builder.build();
		defaultClient = new TransportClient(settings);
		indexClient = new TransportClient(settings);
		searchClient = new TransportClient(settings);
		primaryBulkIndexClient = new TransportClient(settings);
		secondaryBulkIndexClient = new TransportClient(settings);
		
		// Every seed address goes to all five clients, so whichever client an action gets starts
		// from the same seed list.
		for(TransportAddress address : transportAddressList){
			defaultClient.addTransportAddress(address);
			indexClient.addTransportAddress(address);
			searchClient.addTransportAddress(address);
			primaryBulkIndexClient.addTransportAddress(address);
			secondaryBulkIndexClient.addTransportAddress(address);
		}
		
	}

	/**
	 * Throws only when both the yfs host list and the unicast hosts are void. When only the yfs
	 * value is unset, the unicast hosts are copied into yfsproperties, changing the caller's
	 * object.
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

	/**
	 * Delete shares the index client. Validate and any action not listed fall back to the default
	 * client.
	 */
	private Client getClient(ClientAction action) {
		if(ClientAction.Index.equals(action) || ClientAction.Delete.equals(action)){
			return indexClient;
		} else if(ClientAction.Search.equals(action)){
			return searchClient;
		} else if(ClientAction.PrimaryBulkIndex.equals(action)){
			return primaryBulkIndexClient;
		} else if(ClientAction.SecondaryBulkIndex.equals(action)){
			return secondaryBulkIndexClient;
		} else if(ClientAction.Validate.equals(action)){
			return defaultClient;
		}
		return defaultClient;
	}

	@Override
	public void closeConnection() {
		// Closes every client, including those already held by communicators handed out earlier.
		defaultClient.close();
		indexClient.close();
		searchClient.close();
		primaryBulkIndexClient.close();
		secondaryBulkIndexClient.close();
	}

	@Override
	public ClientCommunicator getCommunicator(ClientAction action) {
		// Both bulk actions receive the same two-element array, with the primary client at index 0
		// and the secondary at index 1. Validate and all other actions get DefaultCommunicator
		// with the default client.
		if(ClientAction.Index.equals(action) || ClientAction.Delete.equals(action)){
			return new IndexCommunicator(action, getClient(action));
		} else if(ClientAction.PrimaryBulkIndex.equals(action) || ClientAction.SecondaryBulkIndex.equals(action)){
			Client[] clients = {
					getClient(ClientAction.PrimaryBulkIndex),
					getClient(ClientAction.SecondaryBulkIndex),
			};
			return new BulkIndexCommunicator(action, clients);
		} else if(ClientAction.Search.equals(action)){
			return new SearchCommunicator(getClient(action));
		}
		
		//Validation and any other action
		return new DefaultCommunicator(action, esproperties, yfsproperties, getClient(action));
	}

	
}
