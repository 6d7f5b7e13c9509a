package talent.common.tools;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

//本类用于定义配置文件的所有设置,默认值自己会初始化
@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface MyPrefs {
	
	//心率检测
	@DefaultString("FALSE")
	String DisenableBloodSP();
	//背景样式 1、2、3
	@DefaultInt(2)
	int backgroundcolor();
	//来电提醒
	@DefaultString("TRUE")
	String callpush();
	//当前温度
	@DefaultInt(0)
	int currentTemp();
	//设备地址
	@DefaultString("00:00")
	String deviceaddr();
	//设备名称
	@DefaultString("DEFAULT_NAME")
	String devicename();
	//第三方提醒应用列表（JSON）
	@DefaultString("")
	String filterApp();
	
	//每日步数完成情况
	@DefaultString("FALSE")
	String goal();
	//最高温度
	@DefaultInt(0)
	int highTemp();
	//是否登录
	@DefaultString("FALSE")
	String login();
	//登录名
	@DefaultString("")
	String loginName();
	//登录电话
	@DefaultString("MOMOM")
	String loginPhone();
	//登录密码的散列（盐$PBKDF2，见 PasswordHash），不存明文
	@DefaultString("")
	String loginpassword();
	//最低温度
	@DefaultInt(0)
	int lowTemp();
	//短信提醒
	@DefaultString("TRUE")
	String messagepush();
	//设备类型
	@DefaultInt(0)
	int modelType();
	//昵称
	@DefaultString("MOMON")
	String nickName();
	//是否缓存
	@DefaultString("FALSE")
	String personCache();
	//总步数
	@DefaultInt(5000)
	int tagSteps();
	//目标步数
	@DefaultInt(5000)
	int targetstep();
	
	//文本提醒开关
	@DefaultString("FALSE")
	String textpush();
}
