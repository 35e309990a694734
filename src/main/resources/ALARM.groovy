println "Alarm of unit $unitId"
