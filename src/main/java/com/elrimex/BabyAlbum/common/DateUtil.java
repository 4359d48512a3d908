/*
 * Formats a baby's age on a given photo date, relative to a stored birthday string. The birthday
 * is either set directly or looked up by baby id through the application's database helper.
 * getBabyAge parses both dates, counts whole days, and picks a format: days below 100, months and
 * days up to the two-year cutoff from getTwoYearsOldDay, and years, months and days beyond. When
 * the shoot day-of-month is earlier than the birth day, getDayOfMonth supplies the length of the
 * borrowed month.
 */
package com.elrimex.BabyAlbum.common;

import android.content.Context;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.activity.BaseActivity;
import com.elrimex.BabyAlbum.database.entity.BabyInfoEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateUtil {	
	
	protected String birthday;
	protected Context context;
	
	public DateUtil(Context context) {
		this.context = context;
	}
	
	public DateUtil(Context context, String babyid) {
		this.context = context;
		List<BabyInfoEntity> baby_list = new ArrayList<BabyInfoEntity>();
		// Only the first matching row is used. With no match, birthday stays null, so setBirthday
		// must be called before getBabyAge or getTwoYearsOldDay.
		baby_list = BaseActivity.mApplication.mDatabaseHelper.select(R.string.select_baby_info, new String[]{babyid});
		if (baby_list.size() > 0) {
			this.birthday = baby_list.get(0).getBirthday();
		}
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	/**
	 * 获取宝宝年龄
	 * @param shootDate格式：2010-10-29 16:56:00
	 * @return 
	 */
	public String getBabyAge(String shootDate){
		String age = "";
		SimpleDateFormat myDateFormate = new SimpleDateFormat("yyyy-MM-dd");
		Date da1;
		try {
			da1 = myDateFormate.parse(birthday);
			Date da2 = myDateFormate.parse(shootDate);
			// Only the yyyy-MM-dd prefix is parsed, so a time such as 16:56:00 is ignored and the
			// integer quotient counts calendar days.
			long day = (da2.getTime() - da1.getTime()) / (1000 * 60 * 60 * 24);
			if(day<100){		 
				// Counting starts at 1: a photo taken on the birth date gives 0 + 1, day 1.
				day++;
				age = String.format(context.getString(R.string.age_prefix_day),String.valueOf(day));
			}else if(day>=100&&day<=getTwoYearsOldDay()){
				String[] shoot = getDay(shootDate).split("-");//拍摄时间yyyy-MM-dd
				String[] birth = birthday.split("-");
				// Calendar months between the dates, ignoring the day. Born 2010-03-20 and shot
				// 2010-08-05 gives 5 months, with days = 5 - 20 = -15.
				int months = (Integer.parseInt(shoot[0]) - Integer.parseInt(birth[0])) * 12
						+ (Integer.parseInt(shoot[1]) - Integer.parseInt(birth[1]));
				int days = Integer.parseInt(shoot[2]) - Integer.parseInt(birth[2]);
				// Twelve months with the same day is the first birthday. The second birthday is
				// detected by the day count equalling getTwoYearsOldDay instead.
				if(months==12&&days==0){
					age = String.format(context.getString(R.string.happy_birthday),String.valueOf(1));
				}else if(day==getTwoYearsOldDay()){
					age = String.format(context.getString(R.string.happy_birthday),String.valueOf(2));
				}else if(days>0){					
					age = String.format(context.getString(R.string.age_prefix),String.valueOf(months),String.valueOf(days));	
				}else if (days==0){
					age = String.format(context.getString(R.string.age_prefix_month),String.valueOf(months));
				}else{
					// One month is borrowed and replaced by the length of the month before the
					// shoot month. In the example above, July has 31 days, giving 4 months and 31
					// - 15 = 16 days.
					Integer shotDays = getDayOfMonth(
							Integer.parseInt(shoot[1])-1,Integer.parseInt(shoot[0]));		
					if(months==1){
						age = String.format(context.getString(R.string.age_prefix_day),String.valueOf((shotDays+days)));		
					}else{
						age = String.format(context.getString(R.string.age_prefix),String.valueOf(months-1),String.valueOf((shotDays+days)));		
					}
				}
			}else{
				String[] shoot = getDay(shootDate).split("-");//拍摄时间yyyy-MM-dd
				String[] birth = birthday.split("-");
				//拍摄日期的上一个月拥有的天数
				Integer shotDays = getDayOfMonth(
						Integer.parseInt(shoot[1])-1,Integer.parseInt(shoot[0]));
								
				int months = (Integer.parseInt(shoot[0]) - Integer.parseInt(birth[0])) * 12
						+ (Integer.parseInt(shoot[1]) - Integer.parseInt(birth[1]));
				int days = Integer.parseInt(shoot[2]) - Integer.parseInt(birth[2]);
				if(days>0){
					// Exact years use the year-and-day format. Otherwise months splits into years
					// and remaining months, so 27 months and 4 days becomes 2 years, 3 months and
					// 4 days.
					if(months%12==0){
						age = String.format(context.getString(R.string.age_prefix_year_day),
								String.valueOf(months/12),String.valueOf(days));
					}else{
						age = String.format(context.getString(R.string.age_prefix_full),
								String.valueOf(months/12),String.valueOf(months%12),String.valueOf(days));
					}
				}else if(days==0){
					if(months%12==0){
						age = String.format(context.getString(R.string.happy_birthday),String.valueOf(months/12));
					}else{
						age = String.format(context.getString(R.string.age_prefix_year_month),String.valueOf(months/12),String.valueOf(months%12));						
					}
				}else{
					// Same borrow as the middle branch: one month moves into days, so the year and
					// month split uses months - 1.
					if((months-1)%12==0){
						age = String.format(context.getString(R.string.age_prefix_year_day),
								String.valueOf((months-1)/12),String.valueOf((shotDays+days)));
					}else{
						age = String.format(context.getString(R.string.age_prefix_full),
								String.valueOf((months-1)/12),String.valueOf((months-1)%12),String.valueOf((shotDays+days)));
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return age;
	}
	
	/**
	 * 从出生到两周岁的天数
	 * 根据birthday字段的年份计算
	 * @return
	 */
	public int getTwoYearsOldDay(){
		int days = 0;
		String[] birth = birthday.split("-");
		int yearOfBitthday = Integer.parseInt(birth[0]);
		// Gives 731 when the birth year or the following year passes these leap tests, otherwise
		// 730. Born in 2011, the following year 2012 is divisible by 4, so the cutoff is 731.
		if(yearOfBitthday%4==0&&yearOfBitthday%100!=0||(yearOfBitthday%400==0)
			||(yearOfBitthday+1)%4==0&&(yearOfBitthday+1)%100!=0||(yearOfBitthday+1)%400==0){	
			days = 731;
		}else{
			days = 730;
		}
		return days;
	}
	
	public String getDay(String shootDatefull){
		// Keeps the text before the first space, so 2010-10-29 16:56:00 becomes 2010-10-29. Input
		// without a space is returned whole.
		String[] shootDate = shootDatefull.split(" ");
		return shootDate[0];
	}
	
	/**
	 * month is 1-based. Any value other than 2, 4, 6, 9 and 11, including the 0 passed for a
	 * January shoot date, counts as 31 days.
	 */
	public int getDayOfMonth(int month, int year){
		int shotDays = 1;
		if(month==2){
			if(year%4==0&&year%100!=0||year%400==0){
				shotDays = 29;
			}else{
				shotDays = 28;
			}
		}else if(month==4||month==6||month==9||month==11){
			shotDays = 30;
		}else{
			shotDays = 31;	
		}
		return shotDays;
	}
}
