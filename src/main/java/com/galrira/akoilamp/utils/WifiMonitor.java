package com.galrira.akoilamp.utils;

/**
 * Type of DeviceAddDoingActivity's mWifiMonitor field, which nothing sets or calls.
 */
public class WifiMonitor {
}
