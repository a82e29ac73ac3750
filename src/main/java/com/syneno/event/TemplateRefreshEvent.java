/*
 * An empty marker: only its type carries meaning to a receiver.
 */
package com.syneno.event;

public class TemplateRefreshEvent {
}
