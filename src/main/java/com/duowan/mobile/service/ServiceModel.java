/*
 * Abstract base that makes one object both a protocol listener and a protocol parser.
 */
package com.duowan.mobile.service;

import com.duowan.mobile.protocol.ProtoListener;
import com.duowan.mobile.protocol.ProtoParser;

public abstract class ServiceModel implements ProtoListener, ProtoParser {
}
