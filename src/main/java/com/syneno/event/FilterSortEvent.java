/*
 * Has no fields; only the arrival of one matters to a receiver.
 */
package com.syneno.event;

public class FilterSortEvent {
}
