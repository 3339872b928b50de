/*
 * Holds enums that name Wi-Fi configuration fields and their option values, plus helpers that
 * convert text tokens to and from those enums. For the AUTH_ALG, GROUP_CIPHER, KEY_MGMT,
 * PAIRWISE_CIPHER and PROTOCOL sets, a constant's ordinal is its bit index. The to* helpers split
 * a space-separated string into a BitSet of those indexes, and each enum's toString(BitSet) turns
 * such a set back into text. Because every integer code is the declaration position, reordering or
 * inserting constants changes the stored values.
 */
package com.quanotra.cell.util;

import java.util.BitSet;

public class McWifiUtil {

	/**
	 * Get(int) indexes values(), so a number outside 0..2 throws ArrayIndexOutOfBoundsException;
	 * Get(String) upper-cases first, so "shared" gives SHARED, and an unknown tag throws
	 * IllegalArgumentException.
	 */
	public enum AUTH_ALG {
		OPEN, SHARED, LEAP;	
		public int Value() { return ordinal(); }
		public String Tag() { return name(); }		
		public static AUTH_ALG Get(int value) { return values()[value]; };
		public static AUTH_ALG Get(String tag) { return valueOf(tag.toUpperCase()); }	
		/**
		 * Walks constants in declaration order, so a set with bits 0 and 2 gives "OPEN LEAP"
		 * whatever order the bits were set in; bits past the last constant are ignored and an
		 * empty set gives "".
		 */
		public static String toString(BitSet bitset) {
			StringBuilder sb = new StringBuilder();
			for (AUTH_ALG value : values()) {
				if (bitset.get(value.ordinal())) {
					if (sb.length() > 0) sb.append(" ");
					sb.append(value.Tag());
				}
			}
			return sb.toString();
		}
	}
	
	public enum EAP {
		PEAP, TLS, TTLS;
		/**
		 * Unlike most enums here, Value returns the name rather than the ordinal.
		 */
		public String Value() { return name(); }
		public String Tag() { return name(); }		
		public static EAP Get(int value) { return values()[value]; };
		public static EAP Get(String tag) { return valueOf(tag.toUpperCase()); }	
	}
	
	public enum FIELD {
		name, enabled, toggle, network_id, ssid, bssid, hidden_ssid, priority, security, 
		key_mgmt, auth_alg, pairwise_cipher, group_cipher, protocol, 
		psk, preshared_key,
		wep_key0, wep_key1, wep_key2, wep_key3, wep_key_index,
		eap, phase2, identity, anonymous_identity, ca_cert, private_key, password,
		ip_assignment, ip_address, subnet_mask, gateway, dns, 
		bgscan, 
		disabled, scan_ssid, 
		keep_wifi,
		ap_enabled,
		macaddress, ipaddress, speed,
		unknown;
		public int ID() { return ordinal(); }
		public String Tag() { return name(); }	
		/**
		 * This lookup is case-sensitive and throws on an unknown tag, while Get(String)
		 * lower-cases and maps null or unknown tags to unknown; ID("SSID") throws, but Get("SSID")
		 * returns ssid.
		 */
		public static int ID(String tag) { return valueOf(tag).ordinal(); }
		public static String Tag(int id) { return values()[id].Tag(); }
		public static FIELD Get(int id) { return values()[id]; }
		public static FIELD Get(String tag) {
			try {
				return (tag == null) ? unknown : valueOf(tag.toLowerCase());
			} catch(IllegalArgumentException ex) {
				return unknown;
			}
		}
	}
	
	public enum GROUP_CIPHER {		
		WEP40, WEP104, TKIP, CCMP;		
		public int Value() { return ordinal(); };
		public String Tag() { return name(); };
		public static GROUP_CIPHER Get(int value) { return values()[value]; }
		public static GROUP_CIPHER Get(String tag) { return valueOf(tag.toUpperCase()); }
		public static String toString(BitSet bitset) {
			StringBuilder sb = new StringBuilder();
			for (GROUP_CIPHER value : values()) {
				if (bitset.get(value.ordinal())) {
					if (sb.length() > 0) sb.append(" ");
					sb.append(value.Tag());
				}
			}
			return sb.toString();
		}
	}
	
    public enum IP_ASSIGNMENT {
    	DHCP, STATIC;
    	public int Value() { return ordinal(); }
    	public String Tag() { return name(); }
    	public static IP_ASSIGNMENT Get(int value) { return values()[value]; }
    	public static IP_ASSIGNMENT Get(String tag) { return valueOf(tag.toUpperCase()); }
    }
	
    public enum KEEP_WIFI {
    	/**
    	 * Each constant carries its own policy code instead of using its ordinal.
    	 */
    	ALWAYS(2), WHEN_PLUGGED(1), NEVER(0), 
    	UNKNOWN(-1); // returned for unrecognised policy names
    	private int mPolicy;
    	private KEEP_WIFI(int policy) { mPolicy = policy; }
    	public int getValue() { return mPolicy; }
    	/**
    	 * Trims and upper-cases, so " when_plugged " gives 1; an unknown name gives -1, while a
    	 * null policy throws NullPointerException, which the catch does not cover.
    	 */
    	public static int get(String policy) {
			try {
				return valueOf(policy.trim().toUpperCase()).mPolicy;
			} catch(IllegalArgumentException ex) {
				return UNKNOWN.mPolicy;
			}        		
    	}
    }
        
	public enum KEY_MGMT {
		NONE, WPA_PSK, WPA_EAP, IEEE8021X,
		WPA_PSK2;
		public int Value() { return ordinal(); }
		public String Tag() { return name(); }		
		public static KEY_MGMT Get(int value) { return values()[value]; };
		/**
		 * Hyphens become underscores before lookup, so "wpa-psk" maps to WPA_PSK, bit 1.
		 */
		public static KEY_MGMT Get(String tag) { return valueOf(tag.replace('-', '_').toUpperCase()); }	
		public static String toString(BitSet bitset) {
			StringBuilder sb = new StringBuilder();
			for (KEY_MGMT value : values()) {
				if (bitset.get(value.ordinal())) {
					if (sb.length() > 0) sb.append(" ");
					sb.append(value.Tag());
				}
			}
			return sb.toString();
		}
	}
		
	public enum PAIRWISE_CIPHER {
		NONE, TKIP, CCMP;		
		public int Value() { return ordinal(); }
		public String Tag() { return name(); }		
		public static PAIRWISE_CIPHER Get(int value) { return values()[value]; }
		public static PAIRWISE_CIPHER Get(String tag) { return valueOf(tag.toUpperCase()); }
		public static String toString(BitSet bitset) {
			StringBuilder sb = new StringBuilder();
			for (PAIRWISE_CIPHER value : values()) {
				if (bitset.get(value.ordinal())) {
					if (sb.length() > 0) sb.append(" ");
					sb.append(value.Tag());					
				}
			}
			return sb.toString();
		}
	}
	
	public enum PHASE2 {		
		NONE, PAP, MSCHAP, MSCHAPV2, GTC;		
		/**
		 * NONE yields an empty string; every other constant yields its name.
		 */
		public String Value() { return (this == NONE) ? "" : name(); }
		public String Tag() { return name(); }		
		public static PHASE2 Get(int value) { return values()[value]; };
		public static PHASE2 Get(String tag) { return valueOf(tag.toUpperCase()); }	
	}

	public enum PROTOCOL {		
		WPA, RSN;		
		public int Value() { return ordinal(); }
		public String Tag() { return name(); }		
		public static PROTOCOL Get(int value) { return values()[value]; }
		public static PROTOCOL Get(String tag) { return valueOf(tag.toUpperCase()); }
		public static String toString(BitSet bitset) {
			StringBuilder sb = new StringBuilder();
			for (PROTOCOL value : values()) {
				if (bitset.get(value.ordinal())) {
					if (sb.length() > 0) sb.append(" ");
					sb.append(value.Tag());
				}
			}
			return sb.toString();
		}
	}
		
	public enum PROXY_SETTING {
		UNASSIGNED, STATIC;
		public int Value() { return ordinal(); }
		public String Tag() { return name(); }		
		public static PROXY_SETTING Get(int value) { return values()[value]; }
		public static PROXY_SETTING Get(String tag) { return valueOf(tag.toUpperCase()); }
	}
	
	public enum STATUS {
		CURRENT, DISABLED, ENABLED;
		public int Value() { return ordinal(); }
		public String Tag() { return name(); }		
		public static STATUS Get(int value) { return values()[value]; }
		public static STATUS Get(String tag) { return valueOf(tag.toUpperCase()); }
	}
	
	//--------------------------------------------------------------------------------	
    
	public static String toSSID(String value) {
		// Only the first character is checked: MyNet becomes "MyNet" with quotes, and a value that
		// already starts with a quote is returned unchanged.
		if (value == null || value.isEmpty()) return null;
		if (value.charAt(0) != '"') return "\"" + value + "\"";
		return value;
	}

	public static BitSet toAuthAlg(String value) {
		// Null or empty input gives an empty set; for example, "OPEN SHARED" sets bits 0 and 1.
		if (value == null || value.isEmpty()) return new BitSet();
		// Tokens must be separated by exactly one space, because a doubled space produces an empty
		// token whose lookup throws IllegalArgumentException.
		String[] tokens = value.split(" ");
		BitSet bitset = new BitSet();
		for (String token : tokens) {
			bitset.set(AUTH_ALG.Get(token.trim()).Value());
		}
		return bitset;
	}

	public BitSet toGroupCipher(String value) {
		// There is no null or empty guard here: value must be non-null, and an empty string splits
		// into one empty token that fails lookup.
		String[] tokens = value.split(" ");
		BitSet bitset = new BitSet();
		for (String token : tokens) {
			bitset.set(GROUP_CIPHER.Get(token.trim()).Value());
		}
		return bitset;
	}

	public static BitSet toKeyMgmt(String value) {
		// For example, "WPA-PSK WPA-EAP" sets bits 1 and 2.
		String[] tokens = value.split(" ");
		BitSet bitset = new BitSet();
		for (String token : tokens) {
			bitset.set(KEY_MGMT.Get(token.trim()).Value());
		}
		return bitset;
	}
	
	public BitSet toPairwiseCipher(String value) {
		// "CCMP TKIP" sets bits 2 and 1; a token outside NONE, TKIP and CCMP throws.
		String[] tokens = value.split(" ");
		BitSet bitset = new BitSet();
		for (String token : tokens) {
			bitset.set(PAIRWISE_CIPHER.Get(token.trim()).Value());
		}
		return bitset;
	}

	public BitSet toProtocol(String value) {
		// "WPA RSN" sets bits 0 and 1.
		String[] tokens = value.split(" ");
		BitSet bitset = new BitSet();
		for (String token : tokens) {
			bitset.set(PROTOCOL.Get(token.trim()).Value());
		}
		return bitset;
	}
	
	public int toStatus(String value) {
		// Returns the declaration position, so "enabled" gives 2.
		return STATUS.Get(value).ordinal();
	}
	
	public String toIPAssignment(String value) {
		// Normalises case by round-tripping through the enum, so "dhcp" returns "DHCP"; an unknown
		// value throws.
		return IP_ASSIGNMENT.Get(value).Tag();
	}
	
	public String toProxySetting(String value) {
		// Same round trip: "static" returns "STATIC".
		return PROXY_SETTING.Get(value).Tag();
	}

}
