/*
 * Holds embedded script text per data provider and hands out lookup views over it. A static
 * initializer builds, once per class load, a table of catalogs keyed by upper-cased provider name;
 * the only catalog filled here is the GoogleBigQuery one, whose entries map upper-cased names
 * ending in .RSD or .RSB to script markup. forProvider and getDefault return a new registry whose
 * scripts field points at the matching shared catalog. getScript, hasScript and getScriptNames
 * read from that catalog with case-insensitive names, and contains widens the check to class-path
 * resources under scripts/.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Instances keep no state beyond the scripts reference, so two registries for the same provider
 * see the same entries.
 */
public class ResourceRegistry {
  // Script catalogs keyed by upper-case provider name. Each catalog maps
  // upper-case script names to the script text.
  private static Hashtable<String, Hashtable<String, String>> catalogs =
      new Hashtable<String, Hashtable<String, String>>();
  /**
   * Empty unless forProvider swaps in a shared catalog; a registry for an unknown provider keeps
   * this table, so getScript returns null for every name and getScriptNames returns an empty
   * array.
   */
  private Hashtable<String, String> scripts = new Hashtable<String, String>();
  static {

    // The catalog is registered before it is filled; because catalogs holds a reference to this
    // same table, each put below lands in the registered catalog.
    Hashtable<String, String> googlebigquery =
        new Hashtable<String, String>();
    // Locale.ROOT keeps the key GOOGLEBIGQUERY the same under any default locale; forProvider
    // upper-cases with the same locale, so both sides always match.
    catalogs.put("GoogleBigQuery".toUpperCase(Locale.ROOT), googlebigquery);

// Keys are stored already upper-cased because getScript upper-cases the requested name before the
// lookup, so "datasets.rsd" finds this entry. The script declares five read-only string columns
// keyed by Id and a single GET block, which sets Operation and calls the core operation, pushing
// its output item.
googlebigquery.put("DATASETS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Datasets\" description=\"Lists all the accessible datasets for a given project.\">" +
"    <!-- Column definitions -->" +
"    <attr name=\"Id\"                         xs:type=\"string\" readonly=\"true\" key=\"true\"       desc=\"The fully qualified, unique, opaque Id of the dataset.\" />" +
"    <attr name=\"Kind\"                       xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"The resource type.\"/>" +
"    <attr name=\"FriendlyName\"               xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"A descriptive name for the dataset\"/>" +
"    <attr name=\"DatasetReference_ProjectId\" xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"A unique reference to the container project.\"/>" +
"    <attr name=\"DatasetReference_DatasetId\" xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"A unique reference to the dataset, without the project name.\"/>" +
"    </rsb:info>" +
"    " +
"  <!-- Operation definitions -->" +
"  <rsb:script method=\"GET\">" +
"    <rsb:set attr=\"Operation\" value=\"googlebigqueryDatasetsList\" />" +
"    <rsb:call op=\"googlebigqueryadoGoogleBigQueryAdoCore\" out=\"toout\" ignoreprefix=\"gbq\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"  " +
"  </rsb:script>");

// Same layout as DATASETS.RSD: read-only columns keyed by Id and a single GET block; only the
// Operation value and the column list differ.
googlebigquery.put("PROJECTS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Projects\" description=\"Lists all the projects for the authorized user.\">" +
"    <!-- Column definitions -->" +
"    <attr name=\"Id\"                         xs:type=\"string\" readonly=\"true\" key=\"true\"       desc=\"The unique identifier of the Project\" />" +
"    <attr name=\"Kind\"                       xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"The resource type.\"/>" +
"    <attr name=\"FriendlyName\"               xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"A descriptive name for the project.\"/>" +
"    <attr name=\"NumericId\"                  xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"The numeric Id of the project.\"/>" +
"    <attr name=\"ProjectReference_ProjectId\" xs:type=\"string\" readonly=\"true\" required=\"false\" desc=\"A unique reference to the project.\"/>" +
"  </rsb:info>  " +
"  <!-- Important table information -->" +
"  " +
"  <!-- Operation definitions -->" +
"  <rsb:script method=\"GET\">" +
"    <rsb:set attr=\"Operation\" value=\"googlebigqueryProjectsList\" />" +
"    <rsb:call op=\"googlebigqueryadoGoogleBigQueryAdoCore\" out=\"toout\" ignoreprefix=\"gbq\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"  " +
"  </rsb:script>");

// Unlike the table scripts, this one has no method block and no push element; it sets Operation
// and calls the connection-test operation directly.
googlebigquery.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" +
"  </rsb:info>" +
"  " +
"  <rsb:set attr=\"Operation\" value=\"googlebigqueryTablesList\" />" +
"  <rsb:call op=\"googlebigqueryadoTestConnection\" out=\"toout\" ignoreprefix=\"gbq\"/>" +
"    \t" +
"</rsb:script>");

// One block per method (GET, MERGE, POST, DELETE), each setting action to a matching value before
// calling the same operation, so the method alone picks the action. The input named "*" accepts
// any input, and rows@next carries the next page token.
googlebigquery.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"    <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified BigQuery table. Normally you do not use this table directly. It is used when you access data from custom lists.\">" +
"    <input name=\"*\"          desc=\"Input varies depending on the table.\" />" +
"    <input name=\"rows@next\"  desc=\"Next page token.\" />" +
"  </rsb:info>" +
"<!-- Operation definitions -->" +
"  <rsb:script method=\"GET\"> " +
"    <rsb:set attr=\"action\" value=\"Get\" />" +
"    <rsb:call op=\"googlebigqueryadoSysData\" out=\"toout\" ignoreprefix=\"gbq\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"  <rsb:script method=\"MERGE\">" +
"    <rsb:set attr=\"action\" value=\"Merge\" />" +
"    <rsb:call op=\"googlebigqueryadoSysData\" out=\"toout\" ignoreprefix=\"gbq\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"  <rsb:script method=\"POST\">" +
"    <rsb:set attr=\"action\" value=\"Post\" />" +
"    <rsb:call op=\"googlebigqueryadoSysData\" out=\"toout\" ignoreprefix=\"gbq\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"  <rsb:script method=\"DELETE\">" +
"    <rsb:set attr=\"action\" value=\"Delete\" />" +
"    <rsb:call op=\"googlebigqueryadoSysData\" out=\"toout\" ignoreprefix=\"gbq\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"</rsb:script>");

// Same shape as SYS_CONNECT.RSD, but Operation names the HTTP connection close and the call goes
// to the core operation; again there is no push element.
googlebigquery.put("SYS_DISCONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" +
"  </rsb:info>" +
"  " +
"  <rsb:set attr=\"Operation\" value=\"oputilshttpCloseHttpConnection\" />" +
"  <rsb:call op=\"googlebigqueryadoGoogleBigQueryAdoCore\" out=\"toout\" ignoreprefix=\"gbq\"/>" +
"    \t" +
"</rsb:script>");

// IsKey and IsReadOnly are typed boolean while the other columns take the default type; TableName
// is an input naming the table to describe. No Operation is set here; the call names its own
// operation and pushes each result.
googlebigquery.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
 "  <rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that lists the metadata of the table columns.\">" +
 "    <attr name=\"ColumnName\"     desc=\"The name of the column.\" />" +
 "    <attr name=\"IsKey\"          desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" />" +
 "    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />" +
 "    <attr name=\"IsReadOnly\"     desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />" +
 "    <attr name=\"Description\"    desc=\"The description of the column.\" />" +
 "    <input name=\"TableName\" desc=\"The name of the table to describe.\" />" +
 "  </rsb:info>" +
 "  <rsb:call op=\"googlebigqueryadoSysTableColumns\" out=\"toout\" ignoreprefix=\"gbq\">" +
 "    <rsb:push item=\"toout\"/>" +
 "  </rsb:call>" +
 "</rsb:script>");

// Lists tables with five columns, only TableName described; like SYS_TABLECOLUMNS.RSD it calls a
// dedicated operation without setting Operation first.
googlebigquery.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"sys_tables\" description=\"Lists the tables for the specified project and dataset.\">" +
"  <attr name=\"Id\" />" +
"  <attr name=\"SchemaName\" />" +
"  <attr name=\"CatalogName\" />" +
"  <attr name=\"Type\" />" +
"  <attr name=\"TableName\" desc=\"The name of the table.\" />" +
"  </rsb:info>" +
"  <rsb:call op=\"googlebigqueryadoSysTables\" out=\"toout\" ignoreprefix=\"gbq\">" +
"    <rsb:push item=\"toout\"/>" +
"  </rsb:call>" +
"</rsb:script>");

// Entries ending in .RSB declare input and output parameters instead of column attributes. This
// one takes TableId, which may carry projectId:datasetId.TableId to override the connection's
// project and dataset, and reports Success.
googlebigquery.put("DELETETABLE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"\t<rsb:info title=\"DeleteTable\" description=\"Deletes the specified table from Google BigQuery.\">" +
"\t\t\t<input  name=\"TableId\" desc=\"TableId of the table you wish to delete. ProjectId and DatasetId can come from connection properties, or to override them, the format projectId:datasetId.TableId.\" /> " +
"\t\t\t<output name=\"Success\" desc=\"Returns true if operation is successful, else an exception is returned.\" /> " +
"\t\t</rsb:info>" +
"\t<rsb:set attr=\"Operation\" value=\"googlebigqueryTablesDelete\" />" +
"  <rsb:call op=\"googlebigqueryadoGoogleBigQueryAdoCore\" out=\"toout\" ignoreprefix=\"gbq\">" +
"    <rsb:push item=\"toout\"/>" +
"\t</rsb:call>" +
"</rsb:script>");

// JobId is the one required input. The rsb:unset inside the call removes the
// json:repeatelementorder attribute from toout before the push, so that attribute does not reach
// the pushed result; INSERTJOB.RSB does the same.
googlebigquery.put("GETJOB.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"\t<rsb:info title=\"GetJob\" description=\"Inserts a Google BigQuery job, which can then be selected later to retrieve the query results.\">" +
"\t    <input  name=\"JobId\"                                           desc=\"The Id of the job you wish to return.\" required=\"true\"/>" +
"    \t\t<output name=\"JobId\"                                           desc=\"The JobId of the newly insert Job.\" /> " +
"\t\t<output name=\"Configuration_query_query\"                       desc=\"The query of the newly inserted Job.\" /> " +
"\t\t<output name=\"Configuration_query_destinationTable_tableId\"    desc=\"The destination table tableId of the newly inserted Job.\" />" +
"\t\t<output name=\"Configuration_query_destinationTable_projectId\"  desc=\"The destination table projectId of the newly inserted Job.\" />" +
"\t\t<output name=\"Configuration_query_destinationTable_datasetId\"  desc=\"The destination table datasetId of the newly inserted Job.\" />" +
"    <output name=\"Status_State\"                                    desc=\"Running state of the job.\" />" +
"    <output name=\"Status_errorResult_reason\"                       desc=\"A short error code that summarizes the error.\" />" +
"    <output name=\"Status_errorResult_message\"                      desc=\"A human-readable description of the error.\" />" +
"\t\t</rsb:info>" +
"\t\t<rsb:set attr=\"Operation\" value=\"googlebigqueryJobsGet\" />" +
"  <rsb:call op=\"googlebigqueryadoGoogleBigQueryAdoCore\" out=\"toout\" ignoreprefix=\"gbq\">" +
"    <rsb:unset attr=\"toout.json:repeatelementorder\" />" +
"    <rsb:push item=\"toout\"/>" +
"\t</rsb:call>" +
"</rsb:script>");

// Setting grant_type to CODE is what separates this from REFRESHOAUTHACCESSTOKEN.RSB, which sets
// the same Operation with REFRESH. The OAuth scripts call the OAuth operation with prefix ggl
// instead of gbq. AuthMode defaults to WEB, ApprovalPrompt to AUTO and AccessType to ONLINE.
googlebigquery.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Get OAuth Access Token\" description=\"Obtains the OAuth access token to be used for authentication with various Google services.\">" +
"    <input  name=\"AuthMode\"          desc=\"The type of authentication mode to use.\" values=\"APP, WEB\" default=\"WEB\" required=\"true\" />" +
"    <input  name=\"Verifier\"          desc=\"The verifier code returned by Google after permissions have been granted for the app to connect.  WEB Authmode only.\" />" +
"    <input  name=\"Scope\"             desc=\"The scope of access to Google APIs.  By default, access to all APIs used by this data provider will be specified.\" default=\"https://www.googleapis.com/auth/bigquery https://www.googleapis.com/auth/cloud-platform\" required=\"true\" />" +
"    <input  name=\"CallbackURL\"       desc=\"Determines where the response is sent. The value of this parameter must exactly match one of the values registered in the APIs Console (including the http or https schemes, case, and trailing '/').\" />" +
"    <input  name=\"ApprovalPrompt\"    desc=\"Indicates if the user should be re-prompted for consent. The default is auto, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If the value is force, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" values=\"AUTO,FORCE\" default=\"AUTO\" required=\"true\"/>" +
"    <input  name=\"AccessType\"        desc=\"Indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to online. If your application needs to refresh access tokens when the user is not present at the browser, then use offline. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" Values=\"ONLINE,OFFLINE\" default=\"ONLINE\" required=\"true\" />" +
"    <input  name=\"State\"             desc=\"Indicates any state which may be useful to your application upon receipt of the response. The Google Authorization Server roundtrips this parameter, so your application receives the same value it sent. Possible uses include redirecting the user to the correct resource in your site, nonces, and cross-site-request-forgery mitigations.\" />" +
"    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>" +
"    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>" +
"    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>" +
"      </rsb:info>" +
"  <rsb:set attr=\"grant_type\" value=\"CODE\" />" +
"  <rsb:set attr=\"Operation\" value=\"googleauthGetOAuthAccessToken\" />" +
"  <rsb:call op=\"googlebigqueryadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
"    <rsb:push item=\"toout\" />" +
"  </rsb:call>" +
"\t</rsb:script>");

// Sets response_type rather than grant_type, plus its own Operation; its one output is the URL the
// user opens to complete authentication.
googlebigquery.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Get OAuth Authorization URL\" description=\"Obtains the OAuth authorization URL for authentication with various Google services.\">" +
"      <input name=\"Scope\"          desc=\"The scope of access to Google APIs.  By default, access to all APIs used by this data provider will be specified.\" default=\"https://www.googleapis.com/auth/bigquery https://www.googleapis.com/auth/cloud-platform\" required=\"true\"/>" +
"    <input name=\"CallbackURL\"    desc=\"Determines where the response is sent. The value of this parameter must exactly match one of the values registered in the APIs Console (including the http or https schemes, case, and trailing '/').\" />" +
"    <input name=\"ApprovalPrompt\" desc=\"Indicates if the user should be re-prompted for consent. The default is auto, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If the value is force, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" values=\"AUTO,FORCE\" default=\"AUTO\" required=\"true\"/>" +
"    <input name=\"AccessType\"     desc=\"Indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to online. If your application needs to refresh access tokens when the user is not present at the browser, then use offline. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" Values=\"ONLINE,OFFLINE\" default=\"ONLINE\" required=\"true\" />" +
"    <input name=\"State\"          desc=\"Indicates any state which may be useful to your application upon receipt of the response. The Google Authorization Server roundtrips this parameter, so your application receives the same value it sent. Possible uses include redirecting the user to the correct resource in your site, nonces, and cross-site-request-forgery mitigations.\" />" +
"    <output name=\"URL\"           desc='The URL to complete user authentication.'/>" +
"      </rsb:info>" +
"  <rsb:set attr=\"response_type\" value=\"CODE\" />" +
"  <rsb:set attr=\"Operation\" value=\"googleauthGetUserAuthorizationURL\" />" +
"  <rsb:call op=\"googlebigqueryadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
"    <rsb:push item=\"toout\" />" +
"  </rsb:call>" +
"\t</rsb:script>");

// Query and DestinationTable are required; DestinationTable has the form
// DestProjectId:DestDatasetId.DestTable and WriteDisposition defaults to WRITE_TRUNCATE. Outputs
// and the unset step match GETJOB.RSB, so both return job records in the same shape.
googlebigquery.put("INSERTJOB.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"\t<rsb:info title=\"InsertJob\" description=\"Inserts a Google BigQuery job, which can then be selected later to retrive the query results.\">" +
"\t    <input  name=\"Query\"                      desc=\"The query to submit to Google BigQuery.\" required=\"true\"/>" +
"    <input  name=\"DestinationTable\"           desc=\"The destination table for the query, in the format DestProjectId:DestDatasetId.DestTable\" required=\"true\"/>" +
"    <input  name=\"WriteDisposition\"           desc=\"How to write data to the destination table, such as truncate existing results, appending existing results, or writing only when the table is empty.\" values=\"WRITE_TRUNCATE,WRITE_APPEND,WRITE_EMPTY\" default=\"WRITE_TRUNCATE\"/>" +
"    <input  name=\"DryRun\"                     desc=\"Whether or not this is a dry run of the job.\" />" +
"    \t\t<output name=\"JobId\"                                           desc=\"The JobId of the newly insert Job.\" /> " +
"\t\t<output name=\"Configuration_query_query\"                       desc=\"The query of the newly inserted Job.\" /> " +
"\t\t<output name=\"Configuration_query_destinationTable_tableId\"    desc=\"The destination table tableId of the newly inserted Job.\" />" +
"\t\t<output name=\"Configuration_query_destinationTable_projectId\"  desc=\"The destination table projectId of the newly inserted Job.\" />" +
"\t\t<output name=\"Configuration_query_destinationTable_datasetId\"  desc=\"The destination table datasetId of the newly inserted Job.\" />" +
"    <output name=\"Status_State\"                                    desc=\"Running state of the job.\" />" +
"    <output name=\"Status_errorResult_reason\"                       desc=\"A short error code that summarizes the error.\" />" +
"    <output name=\"Status_errorResult_message\"                      desc=\"A human-readable description of the error.\" />" +
"\t\t</rsb:info>" +
"\t\t<rsb:set attr=\"Operation\" value=\"googlebigqueryJobsInsert\" />" +
"  <rsb:call op=\"googlebigqueryadoGoogleBigQueryAdoCore\" out=\"toout\" ignoreprefix=\"gbq\">" +
"    <rsb:unset attr=\"toout.json:repeatelementorder\" />" +
"    <rsb:push item=\"toout\"/>" +
"\t</rsb:call>" +
"</rsb:script>");

// Requires OAuthRefreshToken; grant_type REFRESH with the same Operation as the access-token
// script makes the call a token refresh rather than a code exchange.
googlebigquery.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Refresh OAuth Access Token\" description=\"Obtains the OAuth access token to be used for authentication with various Google services.\">" +
"    <input name=\"OAuthRefreshToken\"  desc=\"The refresh token returned from the original authorization code exchange.\" required=\"true\" />" +
"    <output name=\"OAuthAuthToken\"    desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>" +
"    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>" +
"    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>" +
"  </rsb:info>" +
"  <rsb:set attr=\"grant_type\" value=\"REFRESH\" />" +
"  <rsb:set attr=\"Operation\" value=\"googleauthGetOAuthAccessToken\" />" +
"  <rsb:call op=\"googlebigqueryadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
"    <rsb:push item=\"toout\" />" +
"  </rsb:call>" +
"\t</rsb:script>");
  }

  // Instances are obtained through ResourceRegistry.forProvider or
  // ResourceRegistry.getDefault.
  private ResourceRegistry() {}

  /**
   * Returns null for a null or empty name without touching the table. Otherwise the name is
   * upper-cased with Locale.ROOT to match stored keys: getScript("GetJob.rsb") looks up GETJOB.RSB
   * and returns its text, and a name with no entry returns null.
   */
  public String getScript(String name) {
    String result = null;
    if (name != null && name.length() > 0) {
      String key = name.toUpperCase(Locale.ROOT);

      if (scripts.containsKey(key)) {
        result = scripts.get(key);
      }
    }
    return result;
  }

  /**
   * Checks only the embedded table; resource files under scripts/ count only in contains.
   */
  public boolean hasScript(String name) {
    return (getScript(name) != null);
  }

  /**
   * Names come back upper-cased as stored, in Hashtable enumeration order rather than the order
   * they were added; an empty registry gives a zero-length array.
   */
  public String[] getScriptNames() {
    Enumeration keys = scripts.keys();
    String[] keyArray = new String[scripts.size()];

    // The enumeration, not i, ends the loop; the array was sized from size(), so each key gets its
    // own slot.
    for (int i = 0; keys.hasMoreElements(); i++) {
      keyArray[i] = (String) keys.nextElement();
    }
    return keyArray;
  }

  /**
   * Shortcut for the GoogleBigQuery catalog; each call builds a new registry over the same shared
   * table.
   */
  public static ResourceRegistry getDefault() throws CacheException {
    return forProvider("GoogleBigQuery");
  }

  /**
   * Provider names match case-insensitively, so "googlebigquery" works too. An unknown name still
   * returns a registry with an empty table, never null; a null provider throws
   * NullPointerException at toUpperCase.
   */
  public static ResourceRegistry forProvider(String provider)
      throws CacheException {
    String key = provider.toUpperCase(Locale.ROOT);
    ResourceRegistry registry = new ResourceRegistry();
    if (catalogs.containsKey(key)) {
      // The registry reads the shared catalog itself, not a copy.
      registry.scripts = catalogs.get(key);
    }
    return registry;
  }

  /** Whether a script of that name is embedded, or shipped as a resource (scripts/, lower-case names). */
  public boolean contains(String name) {
    // Returns early on an embedded script; otherwise asks for a lower-cased resource resolved
    // relative to this class's package, so "Custom.rsd" checks scripts/custom.rsd. A null name
    // gets past hasScript, which returns false, and then throws NullPointerException at
    // toLowerCase.
    return hasScript(name) || ResourceRegistry.class.getResource("scripts/" + name.toLowerCase()) != null;
  }
}
