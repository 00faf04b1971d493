/*
 * Declares an empty public class in the service package with no members.
 */
package com.example.lxcameraapi.service;

public class ll {
}
