## The data of one solution for the tutor page, merged by SolutionHTMLCreatorIimplVelocity (written as
## tutor_data.js by StaticWriter): guess responses and hints by resource key, token mouse overs by key,
## and the solution's head/foot/end HTML.
var tutorData = {
    pid: '$problemIndex',
    resources: {
#foreach($res in $solution.getSolutionResources().getStringResources())
        '$res.getResourceKey()': '$res.getStringResourceEscaped()'#if($velocityHasNext),#end

#end
    },
    mouseOvers: {
#foreach($token in $solution.getSolutionResources().getMouseOvers())
        '$token.getMouseOverKey()': '$token.getMouseOver()'#if($velocityHasNext),#end

#end
    },
    solutionHead: '$solutionEscapeHTML',
    footWithMoreSteps: '$solutionFootEscapedHTML_withMoreSteps',
    footLastStep: '$solutionFootEscapedHTML_lastStep',
    endOfSolution: '$endOfSolutionEscapedHTML'
};
