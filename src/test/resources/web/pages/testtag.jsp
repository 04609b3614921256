<%@ page contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/dspjsp" prefix="dsp" %><dsp:test>dropped</dsp:test>
