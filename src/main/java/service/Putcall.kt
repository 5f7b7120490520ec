/*
 * Declares Putcall, a class with no members and no constructor parameters.
 */
package service

class Putcall
