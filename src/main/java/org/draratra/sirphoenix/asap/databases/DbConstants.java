/*
 * Holds the SQLite names and column-type fragments for one table in the database file pensieve.db
 * at version 1; each type string is padded with spaces so it can follow a column name directly.
 */
package org.draratra.sirphoenix.asap.databases;

public interface DbConstants {
    String  DEFAULT 							=	" DEFAULT ";
    String INTEGER_PRIMARY_KEY_AUTOINCREMENT 	= 	" INTEGER PRIMARY KEY AUTOINCREMENT ";
    String	INTEGER									= 	" INTEGER ";
    String	TEXT									=	" TEXT NOT NULL ";
    String	NUMBER                                  =   " NUMBER NOT NULL ";

    String	DB_NAME									=	"pensieve.db";
    int		DB_VERSION								=	1;

    //Table constants
    String	TBL_ME									=	"tbl_me" ;


    String COL_ME_ID				    = "_id";
    String COL_ME_GLOBAL_ID			= "col_me_global_id";
    String COL_ME_DATE				= "col_me_date";
    String COL_ME_TIME				= "col_me_time";
    String COL_ME_HEAD                 = "col_me_head";

    String COL_ME_BODY                 = "col_me_body";

    /**
     * Each entry joins a column name with its type, giving definitions such as "_id INTEGER
     * PRIMARY KEY AUTOINCREMENT " for a CREATE TABLE statement.
     */
    String[]  COL_ME								=	{
        COL_ME_ID				            +		INTEGER_PRIMARY_KEY_AUTOINCREMENT,
            COL_ME_GLOBAL_ID			        +		INTEGER,
            COL_ME_DATE				+		TEXT,
            COL_ME_TIME				+		TEXT,
            COL_ME_HEAD                 +		TEXT,
            COL_ME_BODY                 +		TEXT,
    };

}
