// Replacement for the BMC maker's Redfish client (not to be had): one ManagerAccount of the BMC.
package com.supermicro.smcredfish4j.data.accounts;

import com.fasterxml.jackson.databind.JsonNode;

public class Accounts {
	private final JsonNode data;

	public Accounts(JsonNode data) {
		this.data = data;
	}

	public String getUsername() {
		return data.path("UserName").asText();
	}

	public Role getRole() {
		return new Role(data.path("RoleId").asText());
	}

	public boolean isEnabled() {
		return data.path("Enabled").asBoolean();
	}

	public boolean isLocked() {
		return data.path("Locked").asBoolean();
	}

	public static class Role {
		private final String id;

		public Role(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
