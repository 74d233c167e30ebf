package com.melnonia.aiacn.entity;

/**
 * A call record. OutcallViewB declares a field of this type but uses no member of it.
 */
public class CallRecordInfo {
}
