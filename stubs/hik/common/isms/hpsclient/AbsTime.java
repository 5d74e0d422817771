/*
 * Stand-in for the Hikvision player SDK's absolute time: a moment as calendar fields (month 1-12),
 * read in the device's time zone.
 */
package hik.common.isms.hpsclient;

public class AbsTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
