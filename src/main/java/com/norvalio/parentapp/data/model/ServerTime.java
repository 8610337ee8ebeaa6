/*
 * Declares no fields or methods, so Gson maps any JSON onto an empty object.
 */
package com.norvalio.parentapp.data.model;

public class ServerTime {
}
