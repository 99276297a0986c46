package com.lanlarex.qy.rxjava.scheduler;

/**
 * Thread pairing for where work subscribes and where results arrive.
 */
public enum SchedulerType {
    _main,      // 主线程
    _io,        // io线程
    _io_main,   // 监听在io线程，回调在Android主线程
    _io_io,     // 监听在io线程，回调在io线程
}
