/*
 * Plain holder for one staff record: a user name and a work datetime.
 */
package com.zalvevia.qrcodecheck.main;

public class StaffData {
    public String user_name;
    public String work_datetime;
}
