package com.quanotra.cell.must;

interface MiRemoteMust {
	String query(String uri);
	String queryAction(String action, String params);
}
