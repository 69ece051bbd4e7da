package com.welvaren.net;

/**
 * 通用回调的附加参数
 */
public class SsjjHaiWaiParams {
}
