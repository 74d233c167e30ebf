/*
 * Declares an empty marker interface with no members.
 */
package com.melnonia.aiacn.entity;

public interface BaseBean {
}
