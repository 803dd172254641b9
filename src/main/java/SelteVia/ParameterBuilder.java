package SelteVia;

import java.util.Hashtable;
import java.util.List;

/** The inputs of a data script for a statement: the SQL text and the parameter values (@name). */
public class ParameterBuilder {
	private final GoogleBigQueryConnectionBase connection;

	public ParameterBuilder(GoogleBigQueryConnectionBase connection) {
		this.connection = connection;
	}

	public Hashtable<String, Object> build(QueryHandle query, int shard, List<QueryParameter> parameters) {
		Hashtable<String, Object> inputs = new Hashtable<String, Object>();
		inputs.put("query", query.getText());
		if (parameters != null)
			for (QueryParameter parameter : parameters)
				if (parameter.getName() != null && parameter.getValue() != null)
					inputs.put(parameter.getName(), parameter.getValue());
		return inputs;
	}
}
