/*
 * Holds the protocol, domain and port of one server as three strings; each getter returns exactly
 * what its setter stored, and the port is never parsed or checked.
 */
package com.telderex.android.api.model;

/**
 * One server entry of a module prefix list.
 */
public class ApiBean {
	private String domain;
	private String port;
	private String protocol;

	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
