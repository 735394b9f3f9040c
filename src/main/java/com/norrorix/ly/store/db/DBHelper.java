/*
 * Opens the app's SQLite file norrorix.db at version 4 through a lazily created shared instance
 * and defines its schema, including t_apk, t_chapter, t_diycartoon, t_image and t_mp4, which the
 * DAO classes here use. onCreate issues eight create table statements. Each is guarded by if not
 * exists, so running them again leaves existing tables alone. Every table has an autoincrement _id
 * key, and the DAOs reach the other columns by name.
 */
package com.norrorix.ly.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * 数据库文件名
     */
    private static final String DATABASE_NAME = "norrorix.db";

    /**
     * 当前数据库的版本
     */
    private static final int DATABASE_VERSION = 4;

    private static DBHelper instance;

    /**
     * The first caller's context is kept for the process; the DAOs share this one instance, so
     * they all work on the same open database.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * Public, so direct construction makes a separate helper on the same file that bypasses the
     * shared instance.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this only when no database file exists yet, inside its own
     * transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建图片
        db.execSQL("create table if not exists t_image(_id integer PRIMARY KEY AUTOINCREMENT,filepath text,md5path text,filename text,draftname text,groupname text,addtime text)");
        // 创建音乐
        db.execSQL("create table if not exists t_music(_id integer PRIMARY KEY AUTOINCREMENT,filepath text,md5path text,filename text,songname text,singername text)");
        // 创建动画
        db.execSQL("create table if not exists t_mp4(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,userid integer,downloadurl text,shareurl text,coverimage text,title text,content text,filepath text,filesize text,completesize text,provalue integer,isregular integer)");
        // 创建用户表
        db.execSQL("create table if not exists t_user(_id integer PRIMARY KEY AUTOINCREMENT,userid integer,account text,password text,name text,avatarimage text,address text,latitude text,longitude text,sex text,birthday text,sign text,wealth text,totaltime integer,deadline text)");
        // 创建消息表
        db.execSQL("create table if not exists t_notify(_id integer PRIMARY KEY AUTOINCREMENT,fromuserid integer,touserid integer,notifytype integer,notifytime text)");
        // 创建草稿
        db.execSQL("create table if not exists t_chapter(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,chaptername text,chapterpath text,coverimg text,sopath text,s1path text,savetime text)");
        // 创建下载表
        db.execSQL("create table if not exists t_apk(_id integer PRIMARY KEY AUTOINCREMENT,apkpath text,provalue integer,completesize text,apksize text,isregular integer)");
        // 动画组件缓存（unit/mlabel/<文件夹>/data.so 的内容，按文件夹名）
        db.execSQL("create table if not exists t_diycartoon(_id integer PRIMARY KEY AUTOINCREMENT,cartoonname text,cartoonmessage text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
