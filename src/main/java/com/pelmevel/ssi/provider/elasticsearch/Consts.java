/*
 * String constants for the vendor name and the configuration property keys used to set up an
 * Elasticsearch client node: cluster name, unicast hosts, multicast, node data and client roles,
 * plus startup availability checks, the check timeout, failure behavior, initial client hosts and
 * client type.
 */
package com.pelmevel.ssi.provider.elasticsearch;

public final class Consts {
	public static final String _vendorName = "elasticsearch";

	public static final String _clusterNameProp = "cluster.name";
	public static final String _unicastHostsProp = "discovery.zen.ping.unicast.hosts";
	public static final String _enableMulticastProp = "discovery.zen.ping.multicast.enabled";
	public static final String _nodeDataProp = "node.data";
	public static final String _nodeClientProp = "node.client";
	public static final String _yfsValidateNodeAtStartup = "yfs.validate.service.availability.at.startup";
	public static final String _yfsValidateTimeoutSecs = "yfs.validation.timeout.secs";
	public static final String _yfsValidationFailBehavior = "yfs.validation.fail.behavior";
	public static final String _yfsElasticsearchClientInitialHosts = "yfs.elasticsearch.client.initial.hosts";
	public static final String _yfsElasticsearchClientType = "yfs.elasticsearch.client.type";
	
}
