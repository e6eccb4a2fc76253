/*
 * ORMLite entity mapped to the area table, pairing an area number with its name and an id.
 */
package com.quabevia.mobile.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "area")
public class AreaData
{
    @DatabaseField
    public int id;

    @DatabaseField
    public int areanum;

    @DatabaseField
    public String areaname;
}
