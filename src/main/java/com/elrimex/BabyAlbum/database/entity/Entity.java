/*
 * Holds the table name and key field names that DatabaseHelper uses to pick the table and build
 * WHERE clauses.
 */
package com.elrimex.BabyAlbum.database.entity;

public class Entity implements IEntity {

    private String tableName ;

    private String[] keys ;

    public Entity(String table, String[] keys) {
        tableName = table ;
        this.keys = keys ;
    }

    public String getTableName() {
        return tableName ;
    }

    public String[] getKeys() {
        return keys ;
    }

}
