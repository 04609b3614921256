<%@ page import="atg.servlet.*,atg.servlet.jdbcbrowser.*" contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/dspjsp" prefix="dsp" %><%
DynamoHttpServletRequest d = ServletUtil.getCurrentRequest();
String base = "/atg/dynamo/droplet/jdbcbrowser/";
ExecuteQueryDroplet q = (ExecuteQueryDroplet) d.resolveName(base + "ExecuteQuery");
q.setQuery(request.getParameter("query"));
q.setOperation("execute and commit");
CreateTableColumnRequest col = new CreateTableColumnRequest();
col.setName("name"); col.setType(java.sql.Types.VARCHAR); col.setSize(20); col.setNullable(true);
CreateTableDroplet create = (CreateTableDroplet) d.resolveName(base + "CreateTable");
create.setTableName(request.getParameter("create"));
create.setColumns(new CreateTableColumnRequest[] { col });
((DropTableDroplet) d.resolveName(base + "DropTable")).setTableName(request.getParameter("drop"));
DatabaseMetaDataRequest meta = new DatabaseMetaDataRequest();
meta.setOperation("tables"); meta.setCatalog(""); meta.setSchema(""); meta.setTable(request.getParameter("table"));
request.setAttribute("meta", meta);
%><dsp:droplet name="/atg/dynamo/droplet/jdbcbrowser/CreateTable"/>
<dsp:droplet name="/atg/dynamo/droplet/jdbcbrowser/ExecuteQuery"><dsp:oparam name="displayResultSet">[row=${resultSet.next()}:${resultSet.getString(1)}]</dsp:oparam><dsp:oparam name="displayUpdateCount">[updates=${updateCount}]</dsp:oparam></dsp:droplet>
<dsp:droplet name="/atg/dynamo/droplet/jdbcbrowser/MetaData"><dsp:tagAttribute name="metaDataRequest" value="${meta}"/><dsp:tagAttribute name="resultSetParameterName" value="tables"/><dsp:oparam name="display">[table=${tables.next()}:${tables.getString("TABLE_NAME")}]</dsp:oparam></dsp:droplet>
<dsp:droplet name="/atg/dynamo/droplet/jdbcbrowser/DropTable"/>
