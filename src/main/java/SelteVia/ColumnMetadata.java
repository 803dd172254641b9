/*
 * Converts column metadata between AttributeType objects and cached table rows. getColumns exposes
 * 23 shared column definitions. toRow flattens an AttributeType into a Vector of 23 values.
 * fromRow reads each column back from a CacheSession by its key and rebuilds an AttributeType. The
 * definitions are public static fields that are not final, so every instance shares them and any
 * reassignment affects all of them.
 */
package SelteVia;

import java.util.Hashtable;
import java.util.Vector;

class ColumnMetadata extends MetadataTable {

    /**
     * The second argument is the column's position, and it matches the element's place in the
     * columns array, which runs 0 to 22.
     */
    public static ColumnDef ordinal = new ColumnDef("Ordinal", 0);
    public static ColumnDef id = new ColumnDef("Id", 1);
    public static ColumnDef catalogName = new ColumnDef("CatalogName", 2);
    public static ColumnDef schemaName = new ColumnDef("SchemaName", 3);
    public static ColumnDef tableName = new ColumnDef("TableName", 4);
    public static ColumnDef tableAlias = new ColumnDef("TableAlias", 5);
    public static ColumnDef columnName = new ColumnDef("ColumnName", 6);
    public static ColumnDef columnAlias = new ColumnDef("ColumnAlias", 7);
    public static ColumnDef dataType = new ColumnDef("DataType", 8);
    public static ColumnDef columnSize = new ColumnDef("ColumnSize", 9);
    public static ColumnDef precision = new ColumnDef("Precision", 10);
    public static ColumnDef scale = new ColumnDef("Scale", 11);
    public static ColumnDef dataTypeName = new ColumnDef("DataTypeName", 12);
    public static ColumnDef isDbGenerated = new ColumnDef("IsDbGenerated", 13);
    public static ColumnDef isOwnedByDb = new ColumnDef("IsOwnedByDB", 14);
    public static ColumnDef isHidden = new ColumnDef("IsHidden", 15);
    public static ColumnDef isNullable = new ColumnDef("IsNullable", 16);
    public static ColumnDef isReadonly = new ColumnDef("IsReadonly", 17);
    public static ColumnDef isKey = new ColumnDef("IsKey", 18);
    public static ColumnDef isAutoIncrement = new ColumnDef("IsAutoIncrement", 19);
    public static ColumnDef description = new ColumnDef("Description", 20);
    public static ColumnDef reference = new ColumnDef("Reference", 21);
    /**
     * Only ExtraInfo gives an explicit type and size, since it carries a whole attribute map
     * flattened to a string; the other columns use the two-argument ColumnDef constructor.
     */
    public static ColumnDef extraInfo = new ColumnDef("ExtraInfo", 22, "string", 65535);

    /**
     * Returned as is by getColumns, so a caller that changes an element changes the definitions
     * seen by every ColumnMetadata.
     */
    public static ColumnDef[] columns = {
        ordinal,
        id,
        catalogName,
        schemaName,
        tableName,
        tableAlias,
        columnName,
        columnAlias,
        dataType,
        columnSize,
        precision,
        scale,
        dataTypeName,
        isDbGenerated,
        isOwnedByDb,
        isHidden,
        isNullable,
        isReadonly,
        isKey,
        isAutoIncrement,
        description,
        reference,
        extraInfo
    };

    @Override
    public ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public Vector toRow(Object object) {
        // A non-AttributeType argument makes this cast throw ClassCastException before any value
        // is added.
        AttributeType columnMetaData = (AttributeType) object;
        Vector result = new Vector();
        // The values go in a fixed order of 22 getter results plus the formatted attribute map,
        // for 23 entries in all.
        result.add(Integer.valueOf(columnMetaData.getTypeCode()));
        result.add(columnMetaData.getName());
        result.add(columnMetaData.getNamespace());
        result.add(columnMetaData.getPrefix());
        result.add(columnMetaData.getLabel());
        result.add(columnMetaData.getDisplayLabel());
        result.add(columnMetaData.getIdentifier());
        result.add(columnMetaData.getDisplayName());
        result.add(Integer.valueOf(columnMetaData.getPrecision()));
        result.add(Integer.valueOf(columnMetaData.getScale()));
        result.add(Integer.valueOf(columnMetaData.getMaxLength()));
        result.add(Integer.valueOf(columnMetaData.getNullability()));
        result.add(columnMetaData.getDescription());
        result.add(Boolean.valueOf(columnMetaData.isSigned()));
        result.add(Boolean.valueOf(columnMetaData.isCaseSensitive()));
        result.add(Boolean.valueOf(columnMetaData.isCurrency()));
        result.add(Boolean.valueOf(columnMetaData.isAutoIncrement()));
        result.add(Boolean.valueOf(columnMetaData.isReadOnly()));
        result.add(Boolean.valueOf(columnMetaData.isWritable()));
        result.add(Boolean.valueOf(columnMetaData.isSearchable()));
        result.add(columnMetaData.getComment());
        result.add(columnMetaData.getRemarks());

        // The attribute map is stored as one string, and fromRow turns the ExtraInfo column back
        // into a Hashtable through parseMap.
        result.add(formatMap(columnMetaData.getAttributes()));
        return result;
    }

    @Override
    public Object fromRow(CacheSession session) throws Exception {
        // The third argument of every read call is the fallback used for that column. A row
        // without DataType, ColumnSize, Precision or IsNullable therefore yields 12, 255, 255 and
        // true, and missing strings yield null.
        int ordinalValue = readInt(session, ordinal.key, 0);
        String idValue = readString(session, id.key, null);
        String catalogNameValue = readString(session, catalogName.key, null);
        String schemaNameValue = readString(session, schemaName.key, null);
        String tableNameValue = readString(session, tableName.key, null);
        String tableAliasValue = readString(session, tableAlias.key, null);
        String columnNameValue = readString(session, columnName.key, null);
        String columnAliasValue = readString(session, columnAlias.key, null);
        int dataTypeValue = readInt(session, dataType.key, 12);
        int columnSizeValue = readInt(session, columnSize.key, 255);
        int precisionValue = readInt(session, precision.key, 255);
        int scaleValue = readInt(session, scale.key, 0);
        String dataTypeNameValue = readString(session, dataTypeName.key, null);
        boolean isDbGeneratedValue = readBoolean(session, isDbGenerated.key, false);
        boolean isOwnedByDbValue = readBoolean(session, isOwnedByDb.key, false);
        boolean isHiddenValue = readBoolean(session, isHidden.key, false);
        boolean isNullableValue = readBoolean(session, isNullable.key, true);
        boolean isReadonlyValue = readBoolean(session, isReadonly.key, false);
        boolean isKeyValue = readBoolean(session, isKey.key, false);
        boolean isAutoIncrementValue = readBoolean(session, isAutoIncrement.key, false);
        String descriptionValue = readString(session, description.key, null);
        String referenceValue = readString(session, reference.key, null);
        Hashtable extraInfoValue = parseMap(readString(session, extraInfo.key, null));
        // Arguments follow the column order 0 to 22, so adding or moving a column means changing
        // the definitions, the array and this call together.
        return new AttributeType(
                ordinalValue,
                idValue,
                catalogNameValue,
                schemaNameValue,
                tableNameValue,
                tableAliasValue,
                columnNameValue,
                columnAliasValue,
                dataTypeValue,
                columnSizeValue,
                precisionValue,
                scaleValue,
                dataTypeNameValue,
                isDbGeneratedValue,
                isOwnedByDbValue,
                isHiddenValue,
                isNullableValue,
                isReadonlyValue,
                isKeyValue,
                isAutoIncrementValue,
                descriptionValue,
                referenceValue,
                extraInfoValue
        );
    }
}
