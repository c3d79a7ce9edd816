/*
 * Declares an empty public class with no declared fields, constructors or methods.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.repo;

public class Repository {
}
