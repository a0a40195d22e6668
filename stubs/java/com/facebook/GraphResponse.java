// Stand-in for Facebook's Graph API response (the stub passes the data as the JSON object).
package com.facebook;

public class GraphResponse {
}
