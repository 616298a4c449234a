/*
 * Stand-in for the maker's policy client: the results of a validation.
 */
package org.systinet.policy.client.model;

public enum ResultCode {
    PASSED, FAILED, UNKNOWN
}
