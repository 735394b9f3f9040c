/*
 * Holds the CREATE TABLE statements for the app's SQLite tables, each with an auto-incrementing
 * _id key. The DAOs read and write these columns by literal name, so a renamed column must change
 * in both places.
 */
package com.norrorix.ly.store.db;

public class SqlUtil {

    /**
     * "if not exists" lets these statements run again without error. It also means a column added
     * here never reaches a table that already exists on a device.
     */
    public static final String T_Image = "create table if not exists t_image(" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            "filepath text," +
            "md5path text," +
            "filename text," +
            "draftname text," +
            "groupname text," +
            "addtime text" +
            ")";

    /**
     * Column names match the keys that MusicDao puts and reads.
     */
    public static final String T_Music = "create table if not exists t_music(" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            "filepath text," +
            "md5path text," +
            "filename text," +
            "songname text," +
            "singername text" +
            ")";

    public static final String T_Chapter = "create table if not exists t_chapter(" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            "chapterid integer," +
            "chaptername text," +
            "chapterpath text," +
            "coverimg text," +
            "sopath text," +
            "s1path text," +
            "savetime text" +
            ")";

    public static final String T_Mp4 = "create table if not exists t_mp4(" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            "chapterid integer," +
            "userid integer," +
            "downloadurl text," +
            "shareurl text," +
            "coverimage text," +
            "title text," +
            "content text," +
            "filepath text," +
            "filesize text," +
            "completesize text," +
            "provalue integer," +
            "isregular integer" +
            ")";

    public static final String T_APK = "create table if not exists t_apk(" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            "apkpath text," +
            "provalue integer," +
            "completesize text," +
            "apksize text," +
            "isregular integer" +
            ")";

    /**
     * latitude, longitude and wealth are declared text, yet UserDao reads them back with getDouble
     * and getInt, which rely on SQLite converting the stored text.
     */
    public static final String T_User = "create table if not exists t_user(" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            "userid integer," +
            "account text," +
            "password text," +
            "name text," +
            "avatarimage text," +
            "address text," +
            "latitude text," +
            "longitude text," +
            "sex text," +
            "birthday text," +
            "sign text," +
            "wealth text," +
            "totaltime integer," +
            "deadline text" +
            ")";

    /**
     * fromuserid and touserid are the two columns NotifyDao filters on; notifytime is text, so
     * ordering by it compares characters.
     */
    public static final String T_Notify = "create table if not exists t_notify(" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            "fromuserid integer," +
            "touserid integer," +
            "notifytype integer," +
            "notifytime text" +
            ")";
}
