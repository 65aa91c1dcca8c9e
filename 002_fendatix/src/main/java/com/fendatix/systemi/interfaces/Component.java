/*
 * Joins name and id accessors with lifecycle methods in one type.
 */
package com.fendatix.systemi.interfaces;

public abstract interface Component
  extends Identifiable, Plugable
{}
