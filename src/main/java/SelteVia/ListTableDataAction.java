/*
 * Fetches the rows of one BigQuery table through the REST API. execute works out the project,
 * dataset and table from the inputs and loads the caller's column schema into the inherited parser
 * state. It then builds a GET URL with optional paging parameters and sends it with a bearer
 * token. The RestClient uses this object as its listener, and initParser must run before the get.
 * Any failure, including an error the listener stored, goes to handleError along with the
 * response, and the connection is disposed at the end.
 */
package SelteVia;

import java.util.ArrayList;

public class ListTableDataAction extends BigQueryResponseParser implements ActionInterface {

	@Override
	public String getInfo()
	{
		// Builds the input description that execute reads its values from.
		StringBuilder sDoc = new StringBuilder();

		sDoc.append	("<rsb:info                       desc='Lists Table data for the specified Table.' >");

		sDoc.append	("<input name='ProjectId'         desc='Project ID of the Google Big Query project.' required='true' />");
		sDoc.append	("<input name='DatasetId'         desc='Dataset ID of the project to list tables of.' required='true' />");
		sDoc.append	("<input name='TableId'           desc='Table ID of the dataset to list table data for.' required='true' />");

		sDoc.append	("<input name='MaxResults'        desc='The maximum results to be returned by the server.' />");
		sDoc.append	("<input name='StartIndex'        desc='The start index of results to be returned by the server.' />");

		sDoc.append	("<input name='OAuthAccessToken'  desc='The access token returned after performing OAuth authentication.' required='true' />");

		// The trailing # marks a repeated input, which execute reads by position through getCount
		// and getValueAt.
		sDoc.append	("<input name='SchemaColumnName#' desc='The column schema name, should match the order of the results.' required='true' />");
		sDoc.append	("<input name='SchemaType#'       desc='The column schema type, should match the order of the results.' required='true' />");
		sDoc.append	("<input name='SchemaMode#'       desc='The column schema mode, should match the order of the results.' required='true' />");
		sDoc.append	("<input name='SchemaIndex#'      desc='The column schema index, should match the order of the results.' required='true' />");

		sDoc.append	("</rsb:info>");

		return sDoc.toString();
	}

	@Override
	public void execute(OperationContext oRequest) throws CacheException {
		request = oRequest;

		String sProjectId 	= StringUtil2.defaultIfNull(request.getValue("ProjectId"), "");
		String sDatasetId 	= StringUtil2.defaultIfNull(request.getValue("DatasetId"), "");
		String sTableId 	= StringUtil2.defaultIfNull(request.getValue("TableId"), "");

		// A qualified table id overrides the separate inputs. For "p:d.t", the colon split sets
		// project p and leaves "d.t", and the dot split below then gives dataset d and table t.
		// Only parts 0 and 1 of each split are used.
		if( sTableId.contains(":") ) { 
			String[] sTableParts = StringUtil2.split(sTableId, ":");

			sProjectId 	= sTableParts[0];
			sTableId 	= sTableParts[1];
		}

		if( sTableId.contains(".") ) { 
			String[] sTableParts = StringUtil2.split(sTableId, ".");

			sDatasetId 	= sTableParts[0];
			sTableId 	= sTableParts[1];
		}

		String sDatasetKind		= "/datasets/" + sDatasetId;
		String sTableKind		= "/tables/" + sTableId;
		String sDataKind		= "/data";

		//a request for a further page does not emit the columns
		if( !StringUtil2.isEmpty(request.getValue("pageToken")) )
			emitColumns = false;

		// The four repeated schema inputs are read at the same position, so they must come in the
		// same order. A missing or unparsable SchemaIndex passes -1 to addColumn.
		for( int iCr = 0; iCr < request.getCount("SchemaColumnName"); iCr++ ) { 
			columnNames.add(request.getValueAt("SchemaColumnName", iCr));
			columnTypes.add(request.getValueAt("SchemaType", iCr));
			columnModes.add(request.getValueAt("SchemaMode", iCr));

			addColumn(StringUtil2.parseInt(request.getValueAt("SchemaIndex", iCr), -1));
		}

		//build the query parameters
		ArrayList<String> arrArgs = new ArrayList<String>();
		
		// Each optional parameter is URL-encoded. pageToken is read under that lowercase name, and
		// getInfo does not declare it.
		if( !StringUtil2.isEmpty(request.getValue("MaxResults")) )
			arrArgs.add("maxResults=" + StringUtil2.urlEncode(request.getValue("MaxResults")));

		if( !StringUtil2.isEmpty(request.getValue("pageToken")) )
			arrArgs.add("pageToken=" + StringUtil2.urlEncode(request.getValue("pageToken")));

		if( !StringUtil2.isEmpty(request.getValue("StartIndex")) )
			arrArgs.add("startIndex=" + StringUtil2.urlEncode(request.getValue("StartIndex")));
		
		// With project p, dataset d and table t, this appends "p/datasets/d/tables/t/data"
		// directly to bigQueryBaseUrl.
		String sEndpoint = bigQueryBaseUrl + sProjectId + sDatasetKind + sTableKind + sDataKind;

		// For example, MaxResults 10 and StartIndex 5 add "?maxResults=10&startIndex=5".
		if( arrArgs.size() > 0 ) { 
			sEndpoint += "?";

			for( int iAr = 0; iAr < arrArgs.size(); iAr++ ) { 
				if( iAr > 0 )
					sEndpoint += "&";

				sEndpoint += arrArgs.get(iAr);
			}
		}

		String sAccessToken 	= StringUtil2.defaultIfNull(request.getValue("OAuthAccessToken"), "");
		RestClient oCon 		= new RestClient(request,getConnectionId(request));

		oCon.setUrl(sEndpoint);
		oCon.setAuthorization("Bearer " + sAccessToken);
		oCon.setListener(this); 

		// The parser has to be ready before get, because response data reaches this listener while
		// the request runs.
		initParser(this);

		try {
			oCon.get();

			// An error recorded by the listener during get is rethrown, so handleError receives it
			// along with the response body.
			if( error != null )
				throw error;
		} catch( Exception oE ) {
			handleError(oCon.getResponse(), oE);
		} finally {
			// Runs on both success and failure, so the connection is released exactly once.
			if( !oCon.isDisposed() )
				oCon.dispose();
		}
	}
}
