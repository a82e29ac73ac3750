/*
 * Carries no data; receivers act on its type alone.
 */
package com.syneno.event;

public class FilterRefreshEvent {
}
