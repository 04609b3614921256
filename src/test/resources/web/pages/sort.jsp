<%@ page contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/dspjsp" prefix="dsp" %><%
request.setAttribute("names", new String[] { "pear", "apple", "fig" });
request.setAttribute("numbers", new int[] { 3, 1, 2 });
%><dsp:sort var="s" values="${names}">sorted</dsp:sort>=${s.collection}
<dsp:sort var="r" values="${numbers}" reverse="true">reversed</dsp:sort>=${r.collection}
<dsp:sort var="n" values="${null}">never</dsp:sort>end
