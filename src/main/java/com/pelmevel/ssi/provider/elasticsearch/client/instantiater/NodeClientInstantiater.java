/*
 * Starts an embedded Elasticsearch node configured from esproperties and serves communicators that
 * all use that node's client. The constructor validates the role settings, copies every es
 * property into the node settings and creates the node. getCommunicator then picks a communicator
 * class per action, and closeConnection closes the node. Unlike the HTTP and transport variants,
 * the yfs properties are only passed through to DefaultCommunicator.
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

import java.util.Properties;

import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;

public class NodeClientInstantiater implements ClientInstantiater  {

	private static final YFCLogCategory log = YFCLogCategory.instance(NodeClientInstantiater.class);
	
	private Node node;
	private Properties esproperties;
	private Properties yfsproperties;
	
	public NodeClientInstantiater(Properties esprop, Properties yfsprop) throws ESClientConfigurationException{
		esproperties = esprop;
		yfsproperties = yfsprop;
		validateProperties();
		
		log.info("Starting Elasticsearch Node Client for cluster "
				+ "'"+ esproperties.getProperty("cluster.name") +"'");

		//Builder
		Settings clientSettings = ImmutableSettings.settingsBuilder().put(esproperties).build();
		// Every esproperties entry becomes a node setting, so cluster.name and the unicast hosts
		// reach the node unchanged.
		NodeBuilder nb = NodeBuilder.nodeBuilder().settings(clientSettings);
		if(log.isDebugEnabled()){
			log.debug("~ Elasticsearch Settings : " + nb.getSettings().internalMap());
		}
		// NodeBuilder.node() builds and starts the node, so the constructor returns with the node
		// already running.
		node = nb.node();
	}

	/**
	 * Unicast hosts must be set, and node.client must be "true" and node.data "false", compared
	 * case-insensitively. Any other combination, including either property being absent, throws.
	 * The node therefore joins the cluster as a client that holds no data.
	 */
	private void validateProperties() throws ESClientConfigurationException {
		if(YFCCommon.isVoid(esproperties.getProperty("discovery.zen.ping.unicast.hosts"))){
			throw new ESClientConfigurationException(
					"The following property need to be set: "
							+ "discovery.zen.ping.unicast.hosts");
		} else if("true".equalsIgnoreCase(esproperties.getProperty("node.client"))
				&& "false".equalsIgnoreCase(esproperties.getProperty("node.data"))){
			return;
		} else{
			throw new ESClientConfigurationException("Please reset the following elasticsearch properties to their default"
					+ " values: node.client, node.data");
		}
	}

	/**
	 * Ignores the action; every call asks the same node for its client.
	 */
	private Client getClient(ClientAction action) {
		return node.client();
	}
	
	@Override
	public void closeConnection() {
		node.close();
	}

	@Override
	public ClientCommunicator getCommunicator(ClientAction action) {
		// The dispatch matches the other instantiaters. The two bulk slots both come from the one
		// node, and anything unmatched, such as validation, gets DefaultCommunicator.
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
		return new DefaultCommunicator(action, esproperties, yfsproperties, getClient(action));
	}

	
}
