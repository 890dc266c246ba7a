/*
 * Tracks the connection state of the billing client in GooglePlayBilling.
 */
package com.ixvitia.googleplaybilling;

enum ConnectionStatus
{
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
