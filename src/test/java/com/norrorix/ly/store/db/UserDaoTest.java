package com.norrorix.ly.store.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.norrorix.ly.store.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The schema DBHelper creates is the one UserDao writes and reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDaoTest {

	@Test
	public void loginRowIsKeptOncePerUserAndWealthIsUpdated() {
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		UserInfo user = new UserInfo();
		user.mUserId = 7;
		user.mName = "小明";
		user.mWealth = 5;
		dao.insertUser(user);
		user.mName = "小红";
		dao.insertUser(user);
		user.mWealth = 12;
		dao.updateWealthByUserId(user);

		UserInfo read = dao.getUserByUserId(7);
		assertEquals("小红", read.mName);
		assertEquals(12, read.mWealth);
		Cursor cursor = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select count(*) from t_user where userid=?", new String[]{"7"});
		cursor.moveToFirst();
		assertEquals(1, cursor.getInt(0));
		cursor.close();
	}
}
