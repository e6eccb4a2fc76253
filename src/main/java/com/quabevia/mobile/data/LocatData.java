/*
 * ORMLite entity for the locat table, keyed by the mobile string, which must not be null.
 */
package com.quabevia.mobile.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "locat")
public class LocatData
{
    @DatabaseField(id = true, canBeNull = false)
    public String mobile;

    @DatabaseField
    public String areanum;

    @DatabaseField
    public String type;
}
