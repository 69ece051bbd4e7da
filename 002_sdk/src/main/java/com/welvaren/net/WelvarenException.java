package com.welvaren.net;

/**
 * SDK异常
 */
public class WelvarenException extends Exception {
}
