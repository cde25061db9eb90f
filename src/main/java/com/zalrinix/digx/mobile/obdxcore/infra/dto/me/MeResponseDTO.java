package com.zalrinix.digx.mobile.obdxcore.infra.dto.me;

/**
 * The logged-in user's profile from /me; homeEntity is sent back as X-Target-Unit.
 */
public class MeResponseDTO {
	/**
	 * Nothing here assigns it, so check for null before reading homeEntity.
	 */
	private UserProfile userProfile;

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public static class UserProfile {
		private String homeEntity;

		/**
		 * May be null, and it is passed on as X-Target-Unit as it stands.
		 */
		public String getHomeEntity() {
			return homeEntity;
		}
	}
}
