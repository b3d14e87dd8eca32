package com.zensatix.healthdata.message;

import com.zensatix.healthdata.entity.IAlarmData;
import com.zensatix.healthdata.entity.IIncomingCallData;
import com.zensatix.healthdata.entity.INoticeData;
import com.zensatix.healthdata.entity.ISMSData;
import com.zensatix.healthdata.entity.IWeatherData;

import java.util.List;

/**
 * Builds the messages sent to the device. Methods returning a List may split one piece of data
 * into several messages, each sent in order.
 */
public abstract class IMessageFactory {

	/**
	 * 创建来电信息
	 * @param data 来电数据
	 */
	public abstract List<IMessage> createIncomingCallMessage(
			IIncomingCallData data);

	/**
	 * 创建短信信息
	 * @param smsData 短信数据
	 */
	public abstract List<IMessage> createSmsMessage(ISMSData smsData);

	/**
	 * 创建app key 信息
	 */
	public abstract IMessage createAPPKeyMessage();

	/**
	 * 创建日期时间信息
	 */
	public abstract IMessage createDateTimeMessage();

	/**
	 * 创建闹钟信息
	 * @param alarms 闹钟列表
	 */
	public abstract List<IMessage> createAlarmsSetMessage(List<IAlarmData> alarms);

	/**
	 * 创建打开相机消息
	 */
	public abstract IMessage createCameraOpenMessage();

	/**
	 * 创建关闭相机消息
	 */
	public abstract IMessage createCameraCloseMessage();

	/**
	 * 创建停止查找手机消息
	 */
	public abstract IMessage createStopFindPhoneMessage();

	/**
	 * 创建天气消息
	 * @param weatherData 天气数据
	 */
	public abstract IMessage createWeatherMessage(IWeatherData weatherData);

	/**
	 * 创建通知消息
	 * @param noticeData 通知数据
	 */
	public abstract List<IMessage> createNoticeMessage(INoticeData noticeData);

	/**
	 * 创建通话开始消息
	 */
	public abstract IMessage createCallStartMessage();

	/**
	 * 创建通话结束消息
	 */
	public abstract IMessage createCallEndMessage();
	
	
}
