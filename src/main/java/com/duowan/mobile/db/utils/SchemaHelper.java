/*
 * Creates one table per registered entity class when the database is first created, and leaves
 * each table's definition to SchemaBuilder.
 */
package com.duowan.mobile.db.utils;

import android.database.sqlite.SQLiteDatabase;

import com.duowan.mobile.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在数据库创建时根据传入的实体类列表创建数据库表，同对应实体类结构相同
 */
public class SchemaHelper extends DatabaseHelperBase {

    private List<Class<?>> entityClasses;

    public SchemaHelper(String databaseName) {
        super(databaseName);
    }

    /**
     * 设置实体类类型
     */
    public final void setEntityClasses(Class<?>... classes) {
        // Each call replaces the earlier list. Classes must be set before onCreate runs, or no
        // tables are made.
        entityClasses = new ArrayList<Class<?>>();
        for (Class<?> cls : classes) {
            entityClasses.add(cls);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        synchronized (this) {
            // When ListUtils reports the list empty, onCreate creates nothing.
            if (!ListUtils.isEmpty(entityClasses)) {
	            SchemaBuilder schemaBuilder = new SchemaBuilder();
	            for (Class<?> cls : entityClasses) {
	            	schemaBuilder.createTable(cls, database);
	            }
            }
        }
    }
}
