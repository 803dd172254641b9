package SelteVia;

import java.util.Hashtable;
import java.util.List;

/** The inputs of a data script for a statement: the parameter values (@name) and a procedure call's arguments. */
public class ParameterBuilder {
	private final GoogleBigQueryConnectionBase connection;

	public ParameterBuilder(GoogleBigQueryConnectionBase connection) {
		this.connection = connection;
	}

	public Hashtable<String, Object> build(QueryHandle query, int shard, List<QueryParameter> parameters) {
		Hashtable<String, Object> inputs = new Hashtable<String, Object>();
		AbstractResource resource = query.getResource();
		if (resource instanceof ProcedureCall)
			for (int i = 0; i < resource.getNames().size(); i++) {
				Literal value = resource.getItems().get(i);
				if (!(value instanceof ParameterMarker) && !value.isNull())
					inputs.put(resource.getNames().get(i), value.getValue().asString(""));
			}
		if (parameters != null)
			for (QueryParameter parameter : parameters)
				if (parameter.getName() != null && parameter.getValue() != null)
					inputs.put(parameter.getName(), parameter.getValue());
		return inputs;
	}
}
