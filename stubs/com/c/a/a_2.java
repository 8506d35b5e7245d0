// Stand-in for the icon downloader library (not served): the retry policy of a request. This
// stand-in tries each download once.
package com.c.a;

public class a_2 {
}
