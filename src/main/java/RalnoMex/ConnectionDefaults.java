/*
 * Builds a semicolon-separated key=value connection string. A fixed table of default settings is
 * overlaid with the pairs parsed from the caller's property string, and each non-empty result is
 * written out, quoted when needed. Keys are compared in lower case, so a caller may spell a
 * setting in any case and still replace its default.
 */
package RalnoMex;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionDefaults {
	
	/**
	 * Anything thrown while parsing the property string propagates to the caller unchanged.
	 */
	public static String buildConnectionString (String properties)
			throws Exception {
		StringBuilder sb = new StringBuilder();

		// Keys are stored lower-cased so the overlay loop below, which also lower-cases, hits the
		// same entry; an empty default is left out of the output unless the caller supplies a
		// non-empty value for it.
		Hashtable defaults = new Hashtable();
		defaults.put("APIKey".toLowerCase(), "");
		defaults.put("AuthScheme".toLowerCase(), "OAuth");
		defaults.put("AutoAdjustRange".toLowerCase(), "False");
		defaults.put("AutoCache".toLowerCase(), "false");
		defaults.put("AWSWorkloadIdentityConfig".toLowerCase(), "");
		defaults.put("AzureWorkloadIdentityConfig".toLowerCase(), "");
		defaults.put("BatchSize".toLowerCase(), "0");
		defaults.put("BrowsableSchemas".toLowerCase(), "");
		defaults.put("CacheConnection".toLowerCase(), "");	
		defaults.put("CacheDriver".toLowerCase(), "");	
		defaults.put("CacheLocation".toLowerCase(), "%APPDATA%\\ExampleVendor\\GoogleSheets Data Provider");
		defaults.put("CacheMetadata".toLowerCase(), "false");
		defaults.put("CacheTolerance".toLowerCase(), "600");
		defaults.put("CallbackURL".toLowerCase(), "");
		defaults.put("ConnectionLifeTime".toLowerCase(), "0");
		defaults.put("ConnectOnOpen".toLowerCase(), "false");
		defaults.put("DateTimeRenderOption".toLowerCase(), "SerialNumber");
		defaults.put("DefineTables".toLowerCase(), "");
		defaults.put("DelegatedServiceAccounts".toLowerCase(), "");
		defaults.put("DomainSharedFilesOnly".toLowerCase(), "False");
		defaults.put("FirewallPassword".toLowerCase(), "");
		defaults.put("FirewallPort".toLowerCase(), "0");
		defaults.put("FirewallServer".toLowerCase(), "");
		defaults.put("FirewallType".toLowerCase(), "NONE");
		defaults.put("FirewallUser".toLowerCase(), "");
		defaults.put("FolderId".toLowerCase(), "");
		defaults.put("FolderName".toLowerCase(), "");
		defaults.put("Header".toLowerCase(), "true");
		defaults.put("IgnoreErrorValues".toLowerCase(), "true");
		defaults.put("IncludePrimaryKey".toLowerCase(), "true");
		defaults.put("InitiateOAuth".toLowerCase(), "OFF");
		defaults.put("InsertDataOption".toLowerCase(), "Overwrite");
		defaults.put("Location".toLowerCase(), "%APPDATA%\\ExampleVendor\\GoogleSheets Data Provider\\Schema");
		defaults.put("Logfile".toLowerCase(), "");
		defaults.put("LogModules".toLowerCase(), "");
		defaults.put("MaxLogFileCount".toLowerCase(), "-1");
		defaults.put("MaxLogFileSize".toLowerCase(), "100MB");
		defaults.put("MaxRows".toLowerCase(), "-1");
		defaults.put("NullValueMode".toLowerCase(), "ReadAsNull");
		defaults.put("OAuthAccessToken".toLowerCase(), "");
		defaults.put("OAuthClientId".toLowerCase(), "");
		defaults.put("OAuthClientSecret".toLowerCase(), "");
		defaults.put("OAuthExpiresIn".toLowerCase(), "");
		defaults.put("OAuthJWTCert".toLowerCase(), "");
		defaults.put("OAuthJWTCertPassword".toLowerCase(), "");
		defaults.put("OAuthJWTCertSubject".toLowerCase(), "*");
		defaults.put("OAuthJWTCertType".toLowerCase(), "USER");
		defaults.put("OAuthJWTIssuer".toLowerCase(), "");
		defaults.put("OAuthJWTSubject".toLowerCase(), "");
		defaults.put("OAuthRefreshToken".toLowerCase(), "");
		defaults.put("OAuthSettingsLocation".toLowerCase(), "%APPDATA%\\ExampleVendor\\GoogleSheets Data Provider\\OAuthSettings.txt");
		defaults.put("OAuthTokenTimestamp".toLowerCase(), "");
		defaults.put("OAuthVerifier".toLowerCase(), "");
		defaults.put("Offline".toLowerCase(), "false");
		defaults.put("Orientation".toLowerCase(), "Vertical");
		defaults.put("Other".toLowerCase(), "");
		defaults.put("Pagesize".toLowerCase(), "1000");
		defaults.put("PercentageToDecimal".toLowerCase(), "False");
		defaults.put("PoolIdleTimeout".toLowerCase(), "60");
		defaults.put("PoolMaxSize".toLowerCase(), "100");
		defaults.put("PoolMinSize".toLowerCase(), "1");
		defaults.put("PoolWaitTime".toLowerCase(), "60");
		defaults.put("PrimaryKeyIdentifier".toLowerCase(), "");
		defaults.put("ProxyAuthScheme".toLowerCase(), "BASIC");
		defaults.put("ProxyAutoDetect".toLowerCase(), "False");
		defaults.put("ProxyExceptions".toLowerCase(), "");
		defaults.put("ProxyPassword".toLowerCase(), "");
		defaults.put("ProxyPort".toLowerCase(), "80");
		defaults.put("ProxyServer".toLowerCase(), "");
		defaults.put("ProxySSLType".toLowerCase(), "AUTO");
		defaults.put("ProxyUser".toLowerCase(), "");
		defaults.put("PseudoColumns".toLowerCase(), "");
		defaults.put("Readonly".toLowerCase(), "false");
		defaults.put("RecurseFolders".toLowerCase(), "False");
		defaults.put("RequestingServiceAccount".toLowerCase(), "");
		defaults.put("RowScanDepth".toLowerCase(), "50");
		defaults.put("RTK".toLowerCase(), "");
		defaults.put("Scope".toLowerCase(), "");
		defaults.put("ShowEmptyRows".toLowerCase(), "false");
		defaults.put("ShowTrashedFiles".toLowerCase(), "false");
		defaults.put("SkipHiddenSheets".toLowerCase(), "false");
		defaults.put("Spreadsheet".toLowerCase(), "");
		defaults.put("SpreadsheetId".toLowerCase(), "");
		defaults.put("SSLServerCert".toLowerCase(), "");
		defaults.put("SupportsAllDrives".toLowerCase(), "false");
		defaults.put("Tables".toLowerCase(), "");
		defaults.put("TeamDrive".toLowerCase(), "");
		defaults.put("Timeout".toLowerCase(), "60");
		defaults.put("TypeDetectionScheme".toLowerCase(), "RowScan");
		defaults.put("UseConnectionPooling".toLowerCase(), "False");
		defaults.put("UseIdAsTableName".toLowerCase(), "false");
		defaults.put("UserDefinedViews".toLowerCase(), "");
		defaults.put("UseSimpleNames".toLowerCase(), "False");
		defaults.put("ValueInputOption".toLowerCase(), "UserEntered");
		defaults.put("ValueRenderOption".toLowerCase(), "FormattedValue");
		defaults.put("Verbosity".toLowerCase(), "1");
		defaults.put("Views".toLowerCase(), "");
		defaults.put("WorkloadPoolId".toLowerCase(), "");
		defaults.put("WorkloadProjectId".toLowerCase(), "");
		defaults.put("WorkloadProviderId".toLowerCase(), "");

		// Every parsed pair is copied in, including keys absent from the table, so settings
		// without a default still reach the result.
		Hashtable pairs = ConfigReader.parse(properties);
		Enumeration propDefsKeys = pairs.keys();
		while(propDefsKeys.hasMoreElements()){
			String key = (String) propDefsKeys.nextElement();
			String value = (String) pairs.get(key);
			// Lower-casing here makes "TIMEOUT=30" replace the "timeout" default of "60"; if the
			// input holds one key in two spellings, whichever the Hashtable enumerates last wins,
			// and that order is not defined.
			defaults.put(key.toLowerCase(), value);
		}

		// Hashtable enumeration order is unspecified, so the order of pairs in the result is not
		// fixed and callers should not rely on it; keys are written in their lower-cased form.
		propDefsKeys = defaults.keys();
		while(propDefsKeys.hasMoreElements()){
			String key = (String) propDefsKeys.nextElement();
			String value = (String) defaults.get(key);
			// Null and empty values are skipped, and a separator is appended only after something
			// has already been written, so the result never starts with or doubles a semicolon.
			if(null != value && 0!=value.length()){
				if(sb.length()>0) {
					sb.append(";");
				}
				// A value free of semicolons, equals signs, double and single quotes is written
				// bare; otherwise it is wrapped in double quotes with each inner double quote
				// doubled, so a;b becomes "a;b" and say "hi" becomes "say ""hi""".
				sb.append(key).append("=").append(value.matches("[^;=\"']*") ? value : "\"" + value.replace("\"", "\"\"") + "\"");
			}
		}

		return sb.toString();
	}
}
