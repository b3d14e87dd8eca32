/*
 * Tells whether a command sends values out or fetches them.
 */
package com.zensatix.healthdata.entity;

/**命令类型*/
public enum  CommandType
{
	TypeSend,
	TypeGet
}
