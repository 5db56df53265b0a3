// Stand-in for LitePal (org.litepal, not served by Maven Central): a database to switch to with LitePal.use.
package org.litepal;

public class LitePalDB {

    final String dbName;

    private LitePalDB(String dbName) {
        this.dbName = dbName;
    }

    /** A database with the models of assets/litepal.xml, stored in the file dbName + ".db". */
    public static LitePalDB fromDefault(String dbName) {
        return new LitePalDB(dbName);
    }
}
