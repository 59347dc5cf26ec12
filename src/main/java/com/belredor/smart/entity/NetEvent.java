package com.belredor.smart.entity;

/**
 * 网络状态变化 (subscribers read the state anew, so the event carries nothing)
 */
public class NetEvent {
}
