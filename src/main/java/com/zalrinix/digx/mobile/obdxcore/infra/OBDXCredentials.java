package com.zalrinix.digx.mobile.obdxcore.infra;

/**
 * What a login controller logs in with: a token for one access type, the device it is bound to
 * and the listener told when the server hands out a new token.
 */
public class OBDXCredentials {

	public enum CredentialType {TOKEN}

	public enum AccessType {SNAPSHOT}

	public interface refreshTokenListner {
		void replaceToken(String newToken);
	}

	private CredentialType credentialType;
	private AccessType accessType;
	private String token;
	private String clientId;
	private String domain;
	private String deviceId;

	/**
	 * Keeps a new token for the next login, then passes it on to the caller's listener.
	 */
	final refreshTokenListner newTokenHandler;

	public OBDXCredentials(CredentialType credentialType, AccessType accessType, String token, String clientId,
			String domain, String deviceId, final refreshTokenListner listener) {
		this.credentialType = credentialType;
		this.accessType = accessType;
		this.token = token;
		this.clientId = clientId;
		this.domain = domain;
		this.deviceId = deviceId;
		// The token is stored first, so getToken already returns the new token when the caller's
		// listener runs.
		this.newTokenHandler = new refreshTokenListner() {
			@Override
			public void replaceToken(String newToken) {
				setToken(newToken);
				listener.replaceToken(newToken);
			}
		};
	}

	public CredentialType getCredentialType() {
		return credentialType;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getClientId() {
		return clientId;
	}

	public String getDomain() {
		return domain;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
